/*
 * MD5 digest of a string's UTF-8 bytes as 32 lower-case hex characters.
 */
package com.lanveria.bl.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    public static String getMD5(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // An MD5 digest is always 16 bytes, which gives 32 hex characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0..255, so -1 prints as ff; %02x pads 0x0a to
            // 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
