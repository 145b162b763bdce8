package calsavan.sms.smartmessaging;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represents an OTA (Over the Air) settings SMS message. OTA settings
 * messages are used to set such values as WAP settings (eg. IP or MSISDN of proxy)
 * and MMS gateway settings (such as port) etc.
 * <p> An OTA settings SMS message should be sent using a Message class that sets the Protocol ID
 * to 0x7F </p>
 * <p><h4>Example use:-<h4></p>
 * <p><tt>
 * OTASettings settings = new OTASettings();
 * settings.setName("Example Settings");
 * OTASettings.BearerSettings bSettings = new OTASettings.BearerSettings();
 * bSettings.setBearerType( OTASettings.BearerSettings.GPRS );
 * bSettings.setPPPAuthType(OTASettings.BearerSettings.PAP);
 * bSettings.setPPPAuthName(YOUR AUTHENTICATION NAME);
 * bSettings.setPPPAuthSecret(YOUR AUTHENTICATION SECRET);
 * bSettings.setPPPLoginType(OTASettings.BearerSettings.MANUAL);
 * bSettings.setProxy(Value determined by the Proxy Type setting);
 * bSettings.setProxyType(OTASettings.BearerSettings.IPV4);
 * bSettings.setProxyAuthName(YOUR AUTHENTICATION NAME);
 * bSettings.setProxyAuthSecret(YOUR AUTHENTICATION SECRET);
 * bSettings.setProxyLoginType(OTASettings.BearerSettings.MANUAL);
 * bSettings.setPort(OTASettings.BearerSettings.PORT_9201);
 * settings.addBearerSettings(bSettings);
 * Message msg = new Message(CELL NUMBER);
 * msg.setText("OTA Test");
 * msg.setPID(0x7F);
 * GSMCellLibrary cell = new GSMCellLibrary();
 * cell.sendOTASettings(settings, msg);
 * </tt></p>
 */
public class OTASettings extends OTAMessage {
	
	/**
	 * This MIME type is the mime-type used when sending OTA settings.
	 */
	private static final String MIME_TYPE = "application/x-wap-prov.browser-settings";
	
	/**
	 * This is a nested class that OTA settings uses to represent 
	 * Bearer settings. Generally all the settings are in byte format.
	 * <br>
	 * The bearer settings define various values (which are self explanatory)
	 * that control how WAP settings. Hence it is the responsibility of the 
	 * user to understand what values are acceptable when trying to fill
	 * these values.
	 * <br>
	 * The list of parameters (in order of appearance) are :
	 * <br>
	 * <pre>
	 * <html>
	 * <table border="1" STYLE="width:100%">
	 * <tr><b><td>Code</td><td>Parameter</td><td>Description</td></b></tr>
	 * <tr><td>0x12</td><td>Bearer Type</td><td>This specifies which bearer is used for this access point setting
	 * (SMS or CSD(for voice calls) or GPRS). Only 1 may be specfied at a time.</td></tr>
	 * <tr><td>0x22</td><td>PPP Auth Type(GPRS Bearer)</td><td> This specifies the protocol used for authentication
	 * of the PPP (Point to Point Protocol)</td></tr>
	 * <tr><td>0x23</td><td>PPP Auth Name(GPRS Bearer)</td><td>This specifies the 'name' used for authentication
	 * when a secured PPP connection is used.</td></tr>
	 * <tr><td>0x24</td><td>PPP Auth Secret(GPRS Bearer)</td><td>This specifies the 'secret' used to authenticate 
	 * the user when a secure PPP connection is used.</td></tr>
	 * <tr><td>0x1D</td><td>PPP Login Type(GPRS Bearer)</td><td>This specifies the type of login to use.</td></tr>
	 * <tr><td>0x13</td><td>Proxy</td><td>This specifies a proxy to connect to. The value may be interpreted as
	 * a MSISDN or IP address depending on the proxy type.</td></tr>
	 * <tr><td>0x16</td><td>Proxy Type</td><td>This specifies whether the proxy is a MSISDN or an IP address.</td></tr>
	 * <tr><td>0x18</td><td>Proxy Auth Name</td><td>This paramter specifies the name to be used on the proxy layer when access
	 * is secure.</td></tr>
	 * <tr><td>0x19</td><td>Proxy Auth Secret</td><td>This paramter specifies the secret to be used on the proxy layer
	 * when a secure connection is used.</td></tr>
	 * <tr><td>0x1E</td><td>Proxy Login Type</td><td>This parameter specifies how the user will login to the proxy server.</td></tr>
	 * <tr><td>0x14</td><td>Port</td><td>This indicates the port on the proxy to connect to. This is mostly used in
	 * GSM networks on WAP-PUSH proxies.</td></tr>
	 * <tr><td>0x21</td><td>CSD Dial String(CSD Bearer)</td><td>The is the string used to dial the access method using
	 * CSD.</td></tr>
	 * <tr><td>0x28</td><td>CSD Call Type(CSD Bearer)</td><td>Specifies whether the CSD call is to use an analogue line
	 * or an ISDN line.</td></tr>
	 * <tr><td>0x29</td><td>CSD Call Speed(CSD Bearer)</td><td>Specifies the speed with which to connect using CSD.</td></tr>
	 * <tr><td>0x00</td><td>ISP Name</td><td>This represents the name of the Internet Service Provider to which this
	 * setting applies.</td></tr> 
	 * <tr><td>0x1A</td><td>SMS SMSC Address(SMS Bearer)</td><td>This is the address of the SMS center which the phone 
	 * needs in order to send an SMS.</td></tr>
	 * <tr><td>0x1B</td><td>USSD Service Code(USSD)</td><td>This is a string that hols the USSD bearer values.</td></tr>
	 * <tr><td>0x1C</td><td>Access Point Name(GPRS Bearer)</td><td>This indicates an access point name for GPRS.</td></tr>
	 * </table>
	 * </html>
	 * </pre>
	 */
	public static class BearerSettings {
		/*
		 * Bearer enumeration constants
		 */
		public static final Byte GSM_CSD = new Byte((byte)0x45); 
		/**
		 * setBearerType checks a range from GSM_CSD to GPRS rather than this list, so the bearer
		 * codes must stay contiguous. A new code outside 0x45..0x49 would be rejected.
		 */
		public static final Byte GSM_SMS = new Byte((byte)0x46);
		public static final Byte GSM_USSD = new Byte((byte)0x47);
		public static final Byte IS136_CSD = new Byte((byte)0x48);
		public static final Byte GPRS = new Byte((byte)0x49);
		
		/*
		 * Authentication type values
		 */
		public static final Byte PAP = new Byte((byte)0x70);
		public static final Byte CHAP = new Byte((byte)0x71);
		public static final Byte MSCHAP = new Byte((byte)0x78);
		
		/*
		 * Login type values
		 */
		public static final Byte AUTOMATIC = new Byte((byte)0x64);
		public static final Byte MANUAL = new Byte((byte)0x65);
		
		/*
		 * Proxy types
		 */
		public static final Byte MSISDN_NO = new Byte((byte)0x76);
		public static final Byte IPV4 = new Byte((byte)0x77);
	
		/*
		 * Port security
		 */
		public static final Byte PORT_9200 = new Byte((byte)0x60);
		public static final Byte PORT_9201 = new Byte((byte)0x61);
		public static final Byte PORT_9202 = new Byte((byte)0x62);
		public static final Byte PORT_9203 = new Byte((byte)0x63);
		
		/*
		 * Call type
		 */
		public static final Byte ANALOGUE = new Byte((byte)0x72);
		public static final Byte ISDN = new Byte((byte)0x73);
		
		/*
		 * CSD speeds
		 */
		public static final Byte SPEED_AUTO = new Byte((byte)0x6A);
		public static final Byte SPEED_9600 = new Byte((byte)0x6B);
		public static final Byte SPEED_14400 = new Byte((byte)0x6C);
		public static final Byte SPEED_19200 = new Byte((byte)0x6D);
		public static final Byte SPEED_28800 = new Byte((byte)0x6E);
		public static final Byte SPEED_38400 = new Byte((byte)0x6F);
		public static final Byte SPEED_43200 = new Byte((byte)0x74);
		public static final Byte SPEED_57600 = new Byte((byte)0x75);
		
		/**
		 * Bearer code - 0x12 - Always 1 value
		 */
		protected Byte m_bearer;

		/**
  		 * PPP Auth Type - 0x22 - Optional
   		 */
		protected Byte m_pppAuthtype;
		
		/**
		 * PPP Auth Name - 0x23 - Optional
		 */
		protected String m_pppAuthName;
		
		/**
		 * PPP Auth Secret - 0x24 - Optional
		 */
		protected String m_pppAuthSecret;
		
		/**
		 * PPP Login Type - 0x1D - Optional
		 */
		protected Byte m_pppLoginType;
		
		/**
		 * Proxy IP - 0x13 - Optional IP address or MSISDN depending on the setting of proxy type below. 
		 */
		protected String m_proxy; 
		
		/**
		 * Proxy Type - 0x16 - Optional
		 */
		protected Byte m_proxyType;
		
		/**
		 * Proxy Auth Name - 0x18 - Optional
		 */
		protected String m_proxyAuthName;
		
		/**
		 * Proxy Auth Secret - 0x19 - Optional
		 */
		protected String m_proxyAuthSecret;
		
		/**
		 * Proxy Login Type - 0x1E - Optional
		 */
		protected Byte m_proxyLoginType;
		
		/**
		 * Port - 0x14 - Optional - Port used for the proxy (GSM proxies mainly)
		 */
		protected Byte m_port;
		
		/**
		 * CSD Call Dialling String - Optional - Mandatory if CSD bearer is used. Telephone number to
		 * be dialed.
		 */
		protected String m_CSDDialString;
		
		/**
		 * CSD Call type - Optional
		 */
		protected Byte m_CSDCallType;
		
		/**
		 * CSD Call Speed - Optional
		 */
		protected Byte m_CSDCallSpeed;
		
		/**
		 * ISP Name - Optional
		 */
		protected String m_ispName;
		
		/**
		 * SMS SMSC Address - Optional - Mandatory if SMS bearer is used to identify 
		 * the SMS service centre to use.
		 */
		protected String m_smsSmscAddress;
		
		/**
		 * USSD Service code - Optional - Mandatory if USSD bearer is used to specify 
		 * USSD contact string.
		 */
		protected String m_ussdServiceCode;
		
		/**
		 * Access Point Name - Optional - Applicable to GPRS bearer. Identifies logical
		 * name for connection.
		 */
		protected String m_accessPointName;
		
		/**
		 * Sets the Bearer type code as specified in the OTA (Over the Air) 
		 * specification of the Smart Messaging protocol. Only 1 may be set 
		 * in any BearerSettings object. 
		 * @param bearer The Byte representing the bearer type.
		 * @throws IllegalArgumentException Thrown when a bearer type is set to an
		 * invalid code.
		 */
		public void setBearerType(Byte bearer) throws IllegalArgumentException {
			if( bearer != null ) {
				// Any byte from 0x45 to 0x49 passes, whether or not it is one of the constants.
				// Null unsets the bearer, which makes packBearerSetting throw later.
				if( bearer.byteValue() < GSM_CSD.byteValue() ||
					bearer.byteValue() > GPRS.byteValue() ) {
						throw new IllegalArgumentException("Invalid Bearer specified");
					}
			}
			
			m_bearer = bearer;
		}
		
		/**
		 * Returns the bearer type set.
		 */
		public Byte getBearerType() { return m_bearer; }
		
		/**
		 * Sets the PPP authentication type used for the connection.
		 * @param authType Accepts on the constants PAP, CHAP or MSCHAP. A null 
		 * value uses none.
		 * @throws IllegalArgumentException Thrown when an invalid type is specified.
		 */
		public void setPPPAuthType(Byte authType) {
			if( authType != null ) {
				// compareTo compares byte values, so any Byte equal to PAP, CHAP or MSCHAP passes,
				// not just these instances. Null unsets the type, and param 0x22 is then left out.
				if( authType.compareTo(PAP) != 0 &&
					authType.compareTo(CHAP) != 0 &&
					authType.compareTo(MSCHAP) != 0 ) {
						throw new IllegalArgumentException();
					}
			}
			
			m_pppAuthtype = authType;
		}
		
		/**
		 * Retrieves the PPP authentication type.
		 */
		public Byte getPPPAuthType() { return m_pppAuthtype; }
		
		/**
		 * Sets the login name used with the PPP authentication. The
		 * maximum length of this method is 32 bytes.
		 * @param authName The string to use. Null indicates none.
		 * @throws IllegalArgumentException Thrown when an invalid value
		 * is specified.
		 */
		public void setPPPAuthName(String authName) throws IllegalArgumentException {
			if( authName != null ) {
				// The byte limits in these setters use the platform default charset, so a
				// multi-byte char counts more than once toward the 32.
				if( authName.getBytes().length > 32 ) {
					throw new IllegalArgumentException();
				}
			}
			
			m_pppAuthName = authName;
		}
		
		/**
		 * Retrieves the PPP authentication name set
		 */
		public String getPPPAuthName() { return m_pppAuthName; }
		
		/**
		 * Sets the PPP authentication secret that is used to authenticate 
		 * the user when connecting. The maximum length of this is 20 bytes.
		 * @param authSecret The secret to use. Null indicates none.
		 * @throws IllegalArgumentException Thrown when a value over 20 bytes 
		 * is specified.
		 */
		public void setPPPAuthSecret(String authSecret) throws IllegalArgumentException {
			if( authSecret != null ) {
				if( authSecret.getBytes().length > 20 ) {
					throw new IllegalArgumentException();
				}
			}
			
			m_pppAuthSecret = authSecret;
		}
		
		/**
		 * Returns the PPP authentication secret set
		 */
		public String getPPPAuthSecret() { return m_pppAuthSecret; }
		
		/**
		 * Sets the PPP Login type used to determine whether auto login is
		 * attempted.
		 * @param loginType Accepts on the constants MANUAL or AUTOMATIC. 
		 * @throws IllegalArgumentException Thrown when an invalid login type
		 * is specified.
		 */
		public void setPPPLoginType(Byte loginType) {
			if( loginType != null ) {
				// Only AUTOMATIC or MANUAL by value. The same two values are accepted for the
				// proxy login type.
				if( loginType.compareTo(AUTOMATIC) != 0 &&
				    loginType.compareTo(MANUAL) != 0 ) {	
						throw new IllegalArgumentException();
					}
			}
			
			m_pppLoginType = loginType;
		}
		
		/**
		 * Retrieves the PPP Login type set.
		 */
		public Byte getPPPLoginType() { return m_pppLoginType; }
		
		/**
		 * Sets the proxy server to connect to when using the 
		 * connection. The actual value of this string will 
		 * depend on what the proxy type is set to (see setProxyType)
		 * @param proxy The IP/MSISDN address of the proxy. 
		 * @throws IllegalArgumentException Thrown when a 
		 * value over 21 bytes is specified.
		 */		
		public void setProxy(String proxy) throws IllegalArgumentException {
			if( proxy != null ) {
				// The 21-byte limit applies whether the value is an IP address or an MSISDN. The
				// format of the string is not checked.
				if( proxy.getBytes().length > 21 ) {
					throw new IllegalArgumentException();
				}
			}
			
			m_proxy = proxy;
		}
			
		/**
		 * Retrieves the proxy IP/MSISDN that will be used
		 */
		public String getProxy() { return m_proxy; }
		
		/**
		 * Sets the proxy type to use IP or MSISDN
		 * @param proxyType Accepts on the constants MSISDN_NO or 
		 * IPV4.
		 */
		public void setProxyType(Byte proxyType) throws IllegalArgumentException {
			if( proxyType != null ) {
				if( proxyType.compareTo(MSISDN_NO) != 0 &&
					proxyType.compareTo(IPV4) != 0 ) {
						throw new IllegalArgumentException();
					}
			}
			
			m_proxyType = proxyType;	
		}
	
		/**
		 * Retruns the proxy type
		 */
		public Byte getProxyType() { return m_proxyType; }
		
		/**
		 * Sets the name to be authenticated when
		 * using a secure connection on the proxy layer
		 * @param authName The string to use. Null 
		 * indicates none.
		 * @throws IllegalArgumentException Thrown when
		 * a value over 32 bytes is specified.
		 */
		public void setProxyAuthName(String authName) throws IllegalArgumentException {
			if( authName != null ) {
				if( authName.getBytes().length > 32 ) {
					throw new IllegalArgumentException();
				}
			}
			
			m_proxyAuthName = authName;
		}
		
		/**
		 * Retrives the proxy authentication name used
		 */
		public String getProxyAuthName() { return m_proxyAuthName; }
		
		/**
		 * Sets the secret to be used when authenticating on the 
		 * proxy layer.
		 * @param authSecret The value to use. Null indicates none.
		 * @throws IllegalArgumentException Thrown when a value 
		 * of over 20 bytes is specified.
		 */
		public void setProxyAuthSecret(String authSecret) throws IllegalArgumentException {
			if( authSecret != null ) {
				if( authSecret.getBytes().length > 20 ) {
					throw new IllegalArgumentException();
				}
			}	
			
			m_proxyAuthSecret = authSecret;
		}
	
		/**
		 * Retrieves the proxy authentication secret to be used
		 */
		public String getProxyAuthSecret() { return m_proxyAuthSecret; }
		
		/**
		 * Sets the proxy login type used when connecting
		 * @param loginType Accepts on the constants AUTOMATIC 
		 * (no authentication) or MANUAL (require userid/password)
		 * @throws IllegalArgumentException Thrown when an invalid
		 * loginType is specified.
		 */
		public void setProxyLoginType(Byte loginType) throws IllegalArgumentException {
			if( loginType != null ) {
				if( loginType.compareTo(AUTOMATIC) != 0 &&
					loginType.compareTo(MANUAL) != 0 ) {
						throw new IllegalArgumentException();
					}
			}
		
			m_proxyLoginType = loginType;
		}
	
		/**
		 * Retrieves the proxy login type used.
		 */
		public Byte getProxyLoginType() { return m_proxyLoginType; }
		
		/**
		 * Sets the port used when connecting to the
		 * proxy. This is generally only used to
		 * select the port to connect to on WAP-PUSH 
		 * proxies in a GSM network.
		 * @param port Accepts on the constants PORT_9200,PORT_9201
		 * PORT_9202 and PORT_9203.
		 * @throws IllegalArgumentException Thrown when an invalid port 
		 * is specified.
		 */
		public void setPort(Byte port) throws IllegalArgumentException {
			if( port != null ) {
				// Only the four listed ports pass. Null leaves param 0x14 out of the
				// characteristic.
				if( port.compareTo(PORT_9200) != 0 &&
				 	port.compareTo(PORT_9201) != 0 &&
				 	port.compareTo(PORT_9202) != 0 &&
				 	port.compareTo(PORT_9203) != 0 ) {
				 		throw new IllegalArgumentException();
				 	}
			}
			
			m_port = port;
		}
		
		/**
		 * Retrives the port used for the proxy
		 */
		public Byte getPort() { return m_port; }
		
		/**
		 * Sets the phone number that is used to dial the WAP 
		 * gateway. The number must have the '+' at the start.
		 * The maximum length of the number is 21 bytes.
		 * @param csdDialString The number to be dialled.
		 * @throws IllegalArgumentException Thrown when a
		 * string over 21 bytes is specified
		 */
		public void setCSDDialString(String csdDialString) throws IllegalArgumentException {
			if( csdDialString != null ) {
				if( csdDialString.getBytes().length > 21 ) {
					throw new IllegalArgumentException();
				}
			}
			
			m_CSDDialString = csdDialString;
		}
		
		/**
		 * Retrieves the phone number that is dialled when
		 * using CSD to connect to a WAP server.
		 */
		public String getCSDDialString() { return m_CSDDialString; }
		
		/**
		 * This sets the type of GSM line that will be used
		 * when trying to connect using CSD. 
		 * @param callType Accepts on the constants ANALOGUE or ISDN.
		 * @throws IllegalArgumentException Thrown when an
		 * invalid call type is specified.
		 */
		public void setCSDCallType(Byte callType) throws IllegalArgumentException {
			if( callType != null ) {
				if( callType.compareTo(ANALOGUE) != 0 &&
					callType.compareTo(ISDN) != 0 ) {
						throw new IllegalArgumentException();
					}
			}	
	
			m_CSDCallType = callType;
		}
		
		/**
		 * Retrieves the call type set.
		 */
		public Byte getCSDCallType() { return m_CSDCallType; }
		
		/**
		 * Sets the call speed used by the GSM phone to connect
		 * when using CSD (Circuit Switched Data) to connect.
		 * @param callSpeed Accepts on the constants SPEED_AUTO,
		 * SPEED_9600,SPEED_14400,SPEED_19200,SPEED_28800 etc..
		 * @throws IllegalArgumentException Thrown when an invalid
		 * call speed is specified.
		 */
		public void setCSDCallSpeed(Byte callSpeed) throws IllegalArgumentException {
			if( callSpeed != null ) {
				// Each speed is listed one by one, so 0x70 to 0x73 are rejected even though they
				// fall between SPEED_38400 and SPEED_43200.
				if( callSpeed.compareTo(SPEED_AUTO) != 0 &&
					callSpeed.compareTo(SPEED_9600) != 0 &&
					callSpeed.compareTo(SPEED_14400) != 0 &&
					callSpeed.compareTo(SPEED_19200) != 0 &&
					callSpeed.compareTo(SPEED_28800) != 0 &&
					callSpeed.compareTo(SPEED_38400) != 0 &&
					callSpeed.compareTo(SPEED_43200) != 0 &&
					callSpeed.compareTo(SPEED_57600) != 0 ) {
						throw new IllegalArgumentException();
					}
			}
			
			m_CSDCallSpeed = callSpeed;
		}
		
		/**
		 * Retrieves the CSD call speed set.
		 */
		public Byte getCSDCallSpeed() { return m_CSDCallSpeed; }
		
		/**
		 * Sets the name that is used to describe this access point
		 * settings. The maximum length is 20 bytes.
		 * @param ispName The string to use as the Internet Service Provider (ISP) name.
		 * @throws IllegalArgumentException Thrown when a string greater than 20 bytes
		 * is specified.
		 */
		public void setISPName(String ispName) throws IllegalArgumentException {
			if( ispName != null ) {
				// Exactly 20 bytes is still accepted. Null unsets the name, and param 0x00 is then
				// omitted.
				if( ispName.getBytes().length > 20 ) {
					throw new IllegalArgumentException("ISP name must be under 20 bytes long");
				}
			}	
			
			m_ispName = ispName;
		}
		
		/**
		 * Retrieves the name of the ISP set.
		 */
		public String getISPName() { return m_ispName; }
		
		/**
		 * Sets the short message service center address that is used to send
		 * short message service (SMS) messages to the wap gateway. The number 
		 * for this should always include the +, the maximum length is 21 bytes.
		 * @param smsSmscAddress The number that is used to address messages for the wap
		 * gateway.
		 * @throws IllegalArgumentException Thrown when a string is above 21 bytes
		 * length.
		 */
		public void setSmsSmscAddress(String smsSmscAddress) throws IllegalArgumentException {
			if( smsSmscAddress != null ) {
				if( smsSmscAddress.getBytes().length > 21 ) {
					throw new IllegalArgumentException("SMS service center address must be under 21 bytes long");
				}
			}	
			
			m_smsSmscAddress = smsSmscAddress;
		}
		
		/**
		 * Retrieves the SMS service center address set.
		 */
		public String getSmsSmscAddress() { return m_smsSmscAddress; }
		
		/**
		 * Sets the string that is used to contact the wap server using
		 * Unstructured Supplementary Services Data (USSD).
		 * @param serviceCode The string to use as the service code that will be
		 * used for the connection to the wap server
		 * @throws IllegalArgumentException Thrown when a string greater than 10 bytes
		 * is specified.
		 */
		public void setUssdServiceCode(String serviceCode) throws IllegalArgumentException {
			if( serviceCode != null ) {
				if( serviceCode.getBytes().length > 10 ) {
					throw new IllegalArgumentException("USSD code must be under 10 bytes long");
				}
			}
			
			m_ussdServiceCode = serviceCode;
		}
		
		/**
		 * Retrieves the USSD service code set. 
		 */
		public String getUssdServiceCode() { return m_ussdServiceCode; }
		
		/**
		 * Sets the internet access point name to use for GPRS connections.
		 * The maximum lenght for the access point is 100 bytes.
		 * @param accessPoint The name of the access point to use when using
		 * GPRS.
		 * @throws IllegalArgumentException Thrown when a string over
		 * 100 bytes is specified.
		 */
		public void setAccessPointName(String accessPoint) throws IllegalArgumentException {
			if( accessPoint != null ) {
				if( accessPoint.getBytes().length > 100 ) {
					throw new IllegalArgumentException("Access code must be under 100 bytes long");
				}
			}	
			
			m_accessPointName = accessPoint;
		}
		
		/**
		 * Retrieves the access point name set.
		 */
		public String getAccessPointName() { return m_accessPointName; }
	}
	
	/**
	 * A list of BearerSettings objects which are used to set the
	 * various bearer type values for the settings.
	 */
 	protected ArrayList m_bearerSettings = new ArrayList();
	
	/**
	 * The URL of the wap gateway to connect to. 
	 */
	protected String m_url;
	
	/**
	 * The cookie id of the settings. The ID of the
	 * settings which can be used in SI messages to refer
	 * to the settings. This is optional.
	 */
	protected String m_id;
	
	/**
	 * Instantiate this class with the required MIME type
	 * required when sending OTA settings.
	 */
	public OTASettings() {
		// The MIME type fixed here sets the WSP header lengths. At 39 chars it gives length bytes
		// 44 and 42.
		super(MIME_TYPE);
	}
	
	/**
	 * This adds a BearerSettings object to the list of BearerSettings objects already
	 * present.
	 * @throws IllegalArgumentException Thrown when a BearerSettings object is set to
	 * null.
	 */
	public void addBearerSettings(BearerSettings settings) throws IllegalArgumentException {
		// Null is rejected here so that packBearerSettings can cast every element without a check.
		// Duplicates are kept and each one is packed separately.
		if( settings != null ) {
			m_bearerSettings.add(settings);
		} else {
			throw new IllegalArgumentException("Bearer Settings must be specified");
		}
	}
	
	/**
	 * Returns an iterator of the BearerSettings objects added.
	 */
	public Iterator getBearerSettings() {
		return m_bearerSettings.iterator();
	}
	
	/**
	 * Packs all the bearer settings into Characteristics.
	 */
	protected void packBearerSettings() throws MessageGenerationException {
		// Each BearerSettings becomes its own 0x06 characteristic, in insertion order. A single
		// object without a bearer type aborts the whole message.
		Iterator i = this.getBearerSettings();
		
		while( i.hasNext() ) {
			BearerSettings settings = (BearerSettings)i.next();
			
			packBearerSetting(settings);
		}
	}
	
	/**
	 * Packs an individual Bearer Setting into a Characteristic
	 */
	protected void packBearerSetting(BearerSettings settings) throws MessageGenerationException {
		Characteristic c = new Characteristic(OTAConstants.TYPE_ADDRESS);
		
		/*
		 * Do the mandatory stuff first
		 */
		Byte bVal;
		
		// The bearer type is the only mandatory param and is written first. A missing one throws
		// before this characteristic is added, but characteristics from earlier settings objects
		// are already in the list.
		if( (bVal = settings.getBearerType()) != null ) {
			c.addParam(OTAConstants.NAME_BEARER, bVal);
		} else {
			throw new MessageGenerationException("Bearer Type not set");
		}
		
		/*
		 * Now all the optional stuff
		 */
		String sVal;
		
		// The optional params follow the fixed order of the class table. Each is written only when
		// non-null, so an unset field leaves nothing in the message.
		if( (bVal = settings.getPPPAuthType()) != null ) {
			c.addParam(OTAConstants.NAME_PPPAUTHTYPE, bVal);
		}
		
		if( (sVal = settings.getPPPAuthName()) != null ) {
			c.addParam(OTAConstants.NAME_PPPAUTHNAME, sVal);
		}
		
		if( (sVal = settings.getPPPAuthSecret()) != null ) {
			c.addParam(OTAConstants.NAME_PPPAUTHSECRET, sVal);
		}
		
		if( (bVal = settings.getPPPLoginType()) != null ) {
			c.addParam(OTAConstants.NAME_PPPLOGINTYPE, bVal);
		}
		
		if( (sVal = settings.getProxy()) != null ) {
			c.addParam(OTAConstants.NAME_PROXY, sVal);
		}
		
		if( (bVal = settings.getProxyType()) != null ) {
			c.addParam(OTAConstants.NAME_PROXYTYPE, bVal);
		}
		
		if( (sVal = settings.getProxyAuthName()) != null ) {
			c.addParam(OTAConstants.NAME_PROXYAUTHNAME, sVal);
		}
		
		if( (sVal = settings.getProxyAuthSecret()) != null ) {
			c.addParam(OTAConstants.NAME_PROXYAUTHSECRET, sVal);
		}
		
		if( (bVal = settings.getProxyLoginType()) != null ) {
			c.addParam(OTAConstants.NAME_PROXYLOGINTYPE, bVal);
		}
		
		if( (bVal = settings.getPort()) != null ) {
			c.addParam(OTAConstants.NAME_PORT, bVal);
		}
		
		if( (sVal = settings.getCSDDialString()) != null ) {
			c.addParam(OTAConstants.NAME_CSDDIALSTRING, sVal);
		}
		
		if( (bVal = settings.getCSDCallType()) != null ) {
			c.addParam(OTAConstants.NAME_CSDCALLTYPE, bVal);	
		}
		
		if( (bVal = settings.getCSDCallSpeed()) != null ) {
			c.addParam(OTAConstants.NAME_CSDCALLSPEED, bVal);
		}
		
		if( (sVal = settings.getISPName()) != null ) {
			c.addParam(OTAConstants.NAME_ISPNAME, sVal);
		}
		
		if( (sVal = settings.getSmsSmscAddress()) != null ) {
			c.addParam(OTAConstants.NAME_SMSSMSCADDRESS, sVal);
		}
		
		if( (sVal = settings.getUssdServiceCode()) != null ) {
			c.addParam(OTAConstants.NAME_USSDSERVICECODE, sVal);
		}
		
		if( (sVal = settings.getAccessPointName()) != null ) {
			c.addParam(OTAConstants.NAME_GPRSACCESSPOINT, sVal);
		}
		
		m_characteristicList.add(c);
	}
	
	/**
	 * Sets the URL of the wap gateway to connect to. The maximum
	 * length of the URL is 100 characters.
	 * @param url The URL to use. Null indicates none.
	 * @throws IllegalArgumentException Thrown when a URL longer
	 * than 100 characters is specified.
	 */
	public void setURL(String url) throws IllegalArgumentException {
		if( url != null ) {
			// The limit counts chars, not bytes. Null clears the URL, and packURL then adds
			// nothing.
			if( url.length() > 100 ) {
				throw new IllegalArgumentException("Invalid URL specified");
			}
		}	
		
		m_url = url;
	}
	
	/**
	 * Retrieves the URL to connect to that was specified.
	 * Will return null if it was not set.
	 */
	public String getURL() { return m_url; }
	
	/**
	 * Creates a Characteristic objects which represents this URL setting. 
	 * Nothing is added if the URL is not set.
	 */
	protected void packURL() throws MessageGenerationException {
		if( m_url != null ) {
			// The URL is set as the characteristic's own value rather than as a Param, unlike the
			// name and bookmark characteristics.
			Characteristic charURL = new Characteristic(OTAConstants.TYPE_URL);
			Value val = new Value(m_url.getBytes(StandardCharsets.UTF_8));
			
			charURL.setValue(val);
			
			m_characteristicList.add(charURL);
		}
	}
	
	/**
	 * This sets the ID by which the settings are referenced.
	 * The maximum length for the ID is 8 bytes. This is
	 * optional for OTA settings.
	 * @param id The ID to use for the OTA settings.
	 * @throws IllegalArgumentException Thrown when a
	 * ID greater than 8 bytes is specified.
	 */
	public void setID(String id) throws IllegalArgumentException {
		if( id != null ) {
			// The 8-char limit is counted with length(). Null clears the ID, and packID then adds
			// nothing.
			if( id.length() > 8 ) {
				throw new IllegalArgumentException("Invalid ID value specified");
			}
		}
		
		m_id = id;
	}
	
	/**
	 * Retrieves the ID specified for the OTA settings.
	 */
	public String getID() { return m_id; }
	
	/**
	 * Creates a Characteristic objects which represents this ID setting. 
	 * This is optional, so it can be left null.
	 * @throws MessageGenerationException
	 */
	protected void packID() throws MessageGenerationException {
		if( m_id != null ) {
			// As with the URL, the ID is the characteristic's own value, with no Param.
			Characteristic charID = new Characteristic(OTAConstants.TYPE_ID);
			Value val = new Value(m_id.getBytes(StandardCharsets.UTF_8));
			
			charID.setValue(val);
			
			m_characteristicList.add(charID);
		}
	}
	
	/**
	 * All Characteristics are added to a list of these which
	 * is later added the body of the OTA message.
	 */
	protected void packMessageBody() throws MessageGenerationException {	
		// These run before super.packMessageBody, so the body lists the URL, the ID and the bearer
		// characteristics ahead of the name and bookmarks that OTAMessage appends.
		packURL();  // pack the URL
		packID();
		packBearerSettings();  // then add the bearer settings
		
		super.packMessageBody();
	}
}
