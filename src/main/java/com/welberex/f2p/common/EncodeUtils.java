/*
 * A single static helper that turns a string into its MD5 digest, written as hex.
 */
package com.welberex.f2p.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {

    /**
     * MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getMD5(String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff prints a negative byte such as -1 as ff, and %02x pads 0x0a to
                // 0a, so 16 digest bytes always give 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
