package calsavan.util;

import java.security.SecureRandom;

/**
 * Small helpers shared by the listeners.
 */
public class GenericUtils {

	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom random = new SecureRandom();

	/**
	 * @return the string, or "" for null
	 */
	public static String checkNotNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * @return length random letters, a to z in either case
	 */
	public static String genRandomAlphabeticString(int length) {
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++) {
			sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		}
		return sb.toString();
	}
}
