/*
 * Builds a TLS server socket on the configured port. The key store named by ssl.keyStore is loaded
 * with the platform's default store type. The key managers are made from it, and
 * ssl.keyStorePassword unlocks both the store and its keys. No trust managers or random source are
 * passed, so SSLContext falls back to the platform defaults.
 */
package calsavan.rdp.socks;

import calsavan.rdp.RDPLog;
import calsavan.rdp.RDPServerSideAuthenticator;
import calsavan.rdp.RDPServerSocketFactory;
import calsavan.util.ParsingProperties;
import calsavan.util.log.LogChannel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * SSL server sockets, with the server's key from the key store that the settings
 * ssl.keyStore and ssl.keyStorePassword name.
 */
public class SSLServerSocketFactory extends RDPServerSocketFactory {

    private ParsingProperties props;
    private LogChannel lc;

    public SSLServerSocketFactory(RDPServerSideAuthenticator authenticator, int port, ParsingProperties props, RDPLog log, LogChannel lc) {
        super(authenticator, port, log);
        this.props = props;
        this.lc = lc;
    }

    public ServerSocket createServerSocket() throws IOException {
        // With the empty default, a missing setting fails at FileInputStream as an IOException,
        // before any key store work.
        String keyStoreFile = props.getString("ssl.keyStore", "");
        // The same characters must both open the store and recover its key entries, because load
        // and init are given the same array.
        char[] password = props.getString("ssl.keyStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            lc.info("SSL key store " + keyStoreFile + " loaded");
            return context.getServerSocketFactory().createServerSocket(port);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot set up SSL with key store " + keyStoreFile, e);
        }
    }
}
