/*
 * Runs a server-side challenge-response login over raw streams. It announces MD5 mode, reads an
 * account name, checks that the account exists and is active, sends a random challenge, and
 * compares the client's reply with an MD5 hex digest of the challenge, the stored password and a
 * shared constant. Each step writes or reads a four-byte int code from the constants below.
 * Strings travel as a byte length followed by two-byte chars. Each failure throws
 * RDPAuthenticationException, and success returns the account name.
 */
package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPAuthenticationException;
import calsavan.rdp.RDPLog;
import calsavan.rdp.RDPServerSideAuthenticator;
import calsavan.sms.gateway.server.AuthRequestListener;
import calsavan.sms.gateway.server.RequestListener;
import calsavan.sms.gateway.server.acct.Account;
import calsavan.util.GenericUtils;
import calsavan.util.security.MD5;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server-side authenticator which uses accounts
 * stored in the server to authenticate connections.
 */
public class ServerSideAuthenticator implements RDPServerSideAuthenticator {

	/**
	 * The client sends 110 and 150. The server sends all the other codes.
	 */
	public static final int AUTH_INIT_MD5			= 100;
	public static final int AUTH_SENDING_ACCOUNT	= 110;
	public static final int AUTH_INVALID_ACCOUNT	= 120;
	public static final int AUTH_INACTIVE_ACCOUNT	= 130;
	public static final int AUTH_SENDING_CHALLENGE	= 140;
	public static final int AUTH_SENDING_PASSWORD	= 150;
	public static final int AUTH_INVALID_PASSWORD	= 160;
	public static final int AUTH_ACCESS_GRANTED		= 170;

	/**
	 * A client's digest matches only if it appended this same value after the challenge and
	 * password.
	 */
	public static final String	sharedSecret		= "SHARED_SECRET_PLACEHOLDER";

	private RequestListener	requestListener;
	private RDPLog	log;

	/**
	 * Creates a new ServerSideAuthenticator
	 *
	 * @param log The log channel
	 * @param requestListener The RequestListener propagating events
	 * from this server up to the application which uses it.
	 */
	public ServerSideAuthenticator(RDPLog log, RequestListener requestListener) {
		super();
		this.log = log;
		this.requestListener = requestListener;
	}

	/**
	 * Authenticate as per the supplied streams.<br><br>
	 *
	 * Returns the account name, if authenticated.
	 *
	 * @param is The InputStream from the connecting client.
	 * @param os The OutputStream from the connecting client.
	 * @return the account name, if authenticated.
	 */
	public String authenticate(InputStream is, OutputStream os) throws RDPAuthenticationException, IOException {
		StringBuffer sb;

		int response;
		String challenge;
		String accountName;
		String passwordHash;
		String actualPasswordHash;
		Account account;
		int length;
		MD5 md5object;

		log.info("SSA::authenticate() authentication request");
		DataOutputStream dos = new DataOutputStream(os);
		DataInputStream dis = new DataInputStream(is);

		
		log.fine("SSA::authenticate() writing INIT_MD5");
		dos.writeInt(AUTH_INIT_MD5);
		dos.flush();

		
		log.fine("SSA::authenticate() reading account");
		response = dis.readInt();
		if (response != AUTH_SENDING_ACCOUNT) {
			log.warn(new StringBuffer().append("SSA::authenticate() invalid response: ").append(response).toString());
			throw new RDPAuthenticationException(new StringBuffer().append("Invalid response: ").append(response).toString());
		}
		// The length is in bytes and each readChar takes two, so a length of 20 reads 10 chars. An
		// odd length leaves its last byte unread, and a zero or negative length gives an empty
		// name.
		length = dis.readInt();
		sb = new StringBuffer();
		for (int i = 0; i < length/2; i++) {
			sb.append(dis.readChar());
		}
		accountName = sb.toString();
		log.info(new StringBuffer().append("SSA::authenticate() read account: ").append(accountName).toString());

		
		// The cast requires the listener passed to the constructor to be an AuthRequestListener. A
		// null account means the name is unknown.
		account = ((AuthRequestListener)requestListener).getAccountFor(accountName);
		if (account == null) {
			log.warn(new StringBuffer().append("SSA::authenticate() account ").append(accountName).append(" invalid").toString());
			// A status code is written before throwing so the client learns the reason. The
			// bad-response branches above throw without writing one.
			dos.writeInt(AUTH_INVALID_ACCOUNT);
			dos.flush();
			throw new RDPAuthenticationException(new StringBuffer().append("Account ").append(accountName).append(" invalid").toString());
		}

		
		if (!account.isActive()) {
			log.warn(new StringBuffer().append("SSA::authenticate() account ").append(accountName).append(" inactive").toString());
			dos.writeInt(AUTH_INACTIVE_ACCOUNT);
			dos.flush();
			throw new RDPAuthenticationException(new StringBuffer().append("Account ").append(accountName).append(" inactive").toString());
		}
		
		
		// Ten random letters followed by the current time in milliseconds. For example, 10 letters
		// plus a 13-digit time give 23 chars, sent as length 46.
		challenge = new StringBuffer().append(GenericUtils.genRandomAlphabeticString(10))
											.append(String.valueOf(System.currentTimeMillis()))
											.toString();
		log.fine(new StringBuffer().append("SSA::authenticate() account ").append(accountName).append(" ok, sending challenge: ").append(challenge).toString());
		dos.writeInt(AUTH_SENDING_CHALLENGE);
		dos.writeInt(challenge.length()*2);
		dos.writeChars(challenge);
		dos.flush();

		
		log.fine("SSA::authenticate() reading password hash");
		response = dis.readInt();
		if (response != AUTH_SENDING_PASSWORD) {
			log.warn(new StringBuffer().append("SSA::authenticate() invalid response: ").append(response).toString());
			throw new RDPAuthenticationException(new StringBuffer().append("Invalid response: ").append(response).toString());
		}
		length = dis.readInt();
		sb = new StringBuffer();
		for (int i = 0; i < length/2; i++) {
			sb.append(dis.readChar());
		}

		passwordHash = sb.toString();
		log.fine("SSA::authenticate() read password hash");

		// The digest is fed challenge, password and shared constant in that order, so the client
		// must use the same three strings in the same order. Its hex text must also match exactly,
		// because equals is case-sensitive.
		md5object = new MD5();
		md5object.update(challenge);
		md5object.update(account.getPassword());
		md5object.update(sharedSecret);
		actualPasswordHash = md5object.asHex();
		if (!actualPasswordHash.equals(passwordHash)) {
			log.warn(new StringBuffer().append("SSA::authenticate() password for account ").append(accountName).append(" invalid").toString());
			dos.writeInt(AUTH_INVALID_PASSWORD);
			dos.flush();
			throw new RDPAuthenticationException(new StringBuffer().append("Password for account ").append(accountName).append(" invalid").toString());
		}
		
		
		log.info(new StringBuffer().append("SSA::authenticate() account ").append(accountName).append(" logged in ok").toString());
		// Only this path writes ACCESS_GRANTED and returns normally.
		dos.writeInt(AUTH_ACCESS_GRANTED);
		dos.flush();

		return accountName;
	}
}
