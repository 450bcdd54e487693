/*
 * Turns a string into an MD5 digest written as hex text.
 */
package util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignatureUtil {

    // MD5 of the string, as 32 lower-case hex digits
    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads with leading zeros,
            // so the length stays 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
