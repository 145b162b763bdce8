/*
 * Feeds each string's UTF-8 bytes into one MD5 MessageDigest and turns the 16-byte result into 32
 * hex digits. asHex ends the digest, which resets it, so updates after that start a new hash.
 */
package calsavan.util.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An MD5 digest of strings, taken as UTF-8, given in lower-case hex.
 */
public class MD5 {

    private MessageDigest digest;

    public MD5() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    public void update(String s) {
        digest.update(s.getBytes(StandardCharsets.UTF_8));
    }

    public String asHex() {
        StringBuffer hex = new StringBuffer();
        byte[] bytes = digest.digest();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff gives 0 to 255, and %02x pads to two digits, so 0x0a prints as
            // "0a".
            hex.append(String.format("%02x", bytes[i] & 0xff));
        }
        return hex.toString();
    }
}
