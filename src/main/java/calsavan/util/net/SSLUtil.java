package calsavan.util.net;

import calsavan.util.Property;

import java.util.Vector;

/**
 * The settings of an SSL server socket.
 */
public class SSLUtil {
  /**
   * A new list of the SSL settings: the key store file and its password. A listener adds them
   * under its own prefix (ProxyListenerSSL: "ssl.").
   */
  public static Vector getSettableProperties() {
    Vector props = new Vector();
    props.addElement(new Property("keyStore", "", "Key store file holding the server's key and certificate", 1, Property.MO.MANDATORY, Property.BA.BASIC));
    props.addElement(new Property("keyStorePassword", "", "Password of the key store and of the key in it", 1, Property.MO.MANDATORY, Property.BA.BASIC));
    return props;
  }
}
