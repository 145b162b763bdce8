/*
 * Gives ProxyListener an SSL server socket factory built from the listener's properties, log
 * wrapper and log channel. It also trims and extends the inherited settable-property list to suit
 * this listener.
 */
package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPServerSideAuthenticator;
import calsavan.rdp.RDPServerSocketFactory;
import calsavan.rdp.socks.SSLServerSocketFactory;
import calsavan.util.Property;
import calsavan.util.net.SSLUtil;

import java.util.Vector;

/**
 * Proxy listener which accepts authenticated
 * RDP connections over SSL.
 */
public class ProxyListenerSSL extends ProxyListener {

	/**
	 * Creates a new ProxyListenerSSL.
	 */
	public ProxyListenerSSL() {
		super();
		application = "ProxyListenerSSL";
	}

	protected RDPServerSocketFactory getServerSocketFactory(RDPServerSideAuthenticator authenticator) {
		// listenPort defaults to 49494 and socketTimeout to 600000 when they are not set.
		int listenPort = properties.getInteger("listenPort", 49494);

		SSLServerSocketFactory sockFactory = new SSLServerSocketFactory(authenticator,listenPort,properties,logWrapper,lc);
		sockFactory.setSocketTimeout(properties.getInteger("socketTimeout",600000));
		return sockFactory;
	}

	public static String getHumanReadableName() {
		return "Authenticating SSL RDP (For Proxy)";
	}

	public static Vector getSettableProperties() {
		// socketBacklog and localAddress are dropped from the inherited list, and the SSL settings
		// are added under an "ssl." prefix.
		Vector props = ProxyListener.getSettableProperties();
		Property.removeSettableProperty(props,"socketBacklog");
		Property.removeSettableProperty(props,"localAddress");

		Property.addSettableProperties(props,SSLUtil.getSettableProperties(),"ssl.");

		return props;
	}

}
