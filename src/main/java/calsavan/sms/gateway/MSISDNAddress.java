package calsavan.sms.gateway;

import java.io.Serializable;

/**
 * MSISDNAddress is a type of address that is strictly defined for MSISDN
 * addresses.
 * Since MSISDNs are administered entities, an NPI-value is present that
 * encodes the administering authority and an TON-value is present, which
 * defines the nature of the number, namely the positioning of the country
 * code of the number, prefixes etc.
 *
 *
 */
public class MSISDNAddress extends Address implements Serializable {
    /**
     * No TON/NPI number has been supplied
     */
    public static final int NPI_UNKNOWN = 0;

    /**
	 * International Standards Organization (ITU) E163/E164 Address Space
     * and its administering authority.
     * The NPI and TON numbers are defined in accordance to
	 * ETSI GSM 04.08
     * These NPI numbers are from ETSI GSM 03.40
     *
	 * This NPI-value specifies ISDN/Telephone numbering plan.
     * See the ETSI specifications above for additional information.
	 *
	 */
    public static final int NPI_ISDN_TELEPHONE_NUMBER = 1;

	/**
	 * Data numbering plan (i.e. V.35 or X.21 numbers)
     * See the ETSI specifications above for additional information.
     */
    public static final int NPI_DATA_NUMBERING_PLAN = 3;
	/**
	 * Telex numbering plan (i.e. Telex terminal numbers)
     * See the ETSI specifications above for additional information.
     */
    public static final int NPI_TELEX = 4;
    /**
	 * Reserved for National network identification
     * See the ETSI specifications above for additional information.
     */
    public static final int NPI_NATIONAL = 8;
	/**
	 * Reserved for private network identification
     * See the ETSI specifications above for additional information.
     */
    public static final int NPI_PRIVATE = 9;
	/**
	 * ERMES MHS numbering plan (i.e. Radio Paging terminal numbers)
     * See the ETSI specifications above for additional information.
     */
    public static final int NPI_ERMES = 10;
    /**
	 * If this NPI-value is specified, the other party expect an extension
     * to the ETSI specification, which is not publicly available
     * See the ETSI specifications above for additional information.
     */
    public static final int NPI_RESERVED = 15;

    /**
     * No TON number has been supplied
     */
    public static final int TON_UNKNOWN = 0;

    /**
	 * International number is specified in the
	 * address string of the remote Address object.
	 */
    public static final int TON_INTERNATIONAL = 1;

	/**
	 * National number is specified in the
	 * address string of the remote Address object.
	 */
    public static final int TON_NATIONAL = 2;

	/**
     * This value is specific to the address, since
	 * if this value is indicated, the other party expects some kind
     * of extension that is not part of the SMPP specifications.
	 */
    public static final int TON_NETWORK_SPECIFIC = 3;

	/**
	 * A "Short Number" is specified in the
	 * address string of the remote Address object.
	 */
    public static final int TON_SUBSCRIBER = 4;

	/**
	 * This number is in the alphanumeric code according to the GSM 7-bit
     * default alphabet.
	 */
    public static final int TON_ALPHANUMERIC = 5;

	/**
	 * This number is an address abbreviation according to the "GSM
     * network-specific abbreviated dialling mechanism".
     * It represents GSM-specific content
     * such as any of the possible GSM MMI-codes. 
     * Consult the
     * GSM specifications (especially 02.30) for additional information.
	 */
    public static final int TON_ABBREVIATED = 6;

	/**
     * This TON-value is reserved for future definitions
     * by the SMPP specifications.
     */
    public static final int TON_RESERVED = 7;

	/**
     * The Address type of Type of Number
	 * encoded in SMS messages.
     */
    private final int addressTON;

	/**
     * The Address type of Numbering Plan Indicator
	 * encoded in SMS messages.
     */
    private final int addressNPI;

    /**
     * Create an MSISDNAddress with the specified string form of the
     * Address, and the address type.
     * 
     * @param addrString The MSISDN numerical address to be encoded.
     * @param ton The the nature of the number which identifies the
     * positioning of the country code of the number, prefixes etc.
     * Defined as TON above.
     * @param npi The Numbering Plan Indicator which encodes the
     * administering authority of the Address space used.
     * Defined as NPI above.
     */
    public MSISDNAddress(String addrString, int ton, int npi)
        {
        // A three-argument address is routable, because displayOnly is false.
        this(addrString,ton,npi,false);
        }/*public MSISDNAddress(String addrString, int ton, int npi)*/

    /**
     * Create an MSISDNAddress with the specified string form of the
     * Address, and the address type.
     * 
     * @param addrString The MSISDN numerical address to be encoded.
     * @param ton The the nature of the number which identifies the
     * positioning of the country code of the number, prefixes etc.
     * Defined as TON above.
     * @param npi The Numbering Plan Indicator which encodes the
     * administering authority of the Address space used.
     * Defined as NPI above.
     * @param displayOnly Display Only Address (like for FROM)
     */
    public MSISDNAddress(String addrString, int ton, int npi,
                          boolean displayOnly) {
        // The type is always NUMBER, so MMSMessage.getRoutingRecipient can pick this address. The
        // string, ton and npi are not checked against the constants above; any int is stored.
        super( AddressType.NUMBER, displayOnly, addrString );
        // TON and NPI are final. The inherited setters can still change the type and string,
        // leaving these values unchanged.
        this.addressTON = ton;
        this.addressNPI = npi;
    }/*public MSISDNAddress(String addrString, int ton, int npi, boolean displayOnly)*/

	/**
	 * Gets the address-encoded Type&nbsp;Of&nbsp;Number
	 *
	 * @return The TON int id.
	 */
    public int getTON() {
        return addressTON;
    }/*public int getTON()*/

	/**
	 * Gets the address-encoded Numbering&nbsp;Plan&nbsp;Indicator
	 *
	 * @return The NPI int id.
	 */
    public int getNPI() {
        return addressNPI;
    }/*public int getNPI()*/

    /**
     * A short, one line dump of the most important fields. 
     *
     * @return a short, one line dump of the most important fields. 
     */
    public String toStringShort()
        {
        // Format is TON:NPI:address; for example, TON 1, NPI 1 and "12345" give "1:1:12345".
        // AlertEvent.toString uses this form.
        return(new StringBuffer().append(getTON())
			.append(":").
			append(getNPI())
			.append(":")
			.append(getAddressString())
			.toString () );
        }/*public String toStringShort()*/

    /**
	 * Required to support Serializable interface
	 */
	static final long serialVersionUID = -7522629780270089986L;
}/*public class MSISDNAddress extends Address implements Serializable*/
