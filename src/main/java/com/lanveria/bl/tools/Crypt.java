/*
 * Obscures a string with a key by byte-wise XOR plus Base64, and reverses it. The key goes through
 * MD5.getMD5 and its bytes are cycled. encrypt turns each plaintext byte into a pair (key byte,
 * XORed byte), and ed XORs the whole buffer with the cycled key again. decrypt runs ed first, then
 * XORs each pair back together.
 */
package com.lanveria.bl.tools;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class Crypt {
    public static String encrypt(String s, String k) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        k = MD5.getMD5(k);
        byte[] sbt = s.getBytes();
        byte[] kbt = k.getBytes();
        // Output is twice the input length, one pair per plaintext byte; getBytes and the new
        // String in decrypt both use the platform default charset.
        byte[] bytes = new byte[sbt.length * 2];
        int j = 0;
        int len = kbt.length;
        for (int i = 0; i < sbt.length; i++) {
            if (j == len) {
                j = 0;
            }
            bytes[i * 2] = kbt[j];
            bytes[i * 2 + 1] = (byte) (sbt[i] ^ kbt[j]);
            j++;
        }
        bytes = ed(bytes, kbt);
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    public static String decrypt(String data, String k) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        k = MD5.getMD5(k);
        byte[] kbt = k.getBytes();
        byte[] bytes = android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
        byte[] data_decry = ed(bytes, kbt);
        int data_decry_len = data_decry.length;
        byte[] result = new byte[data_decry_len];
        int j = 0;
        for (int i = 0; i < data_decry_len; i++) {
            // Reads two bytes per step, so the decoded length must be even; e.g. pair 0x33, 0x72
            // restores 0x33 ^ 0x72 = 0x41.
            result[j] = (byte) (data_decry[i] ^ data_decry[i + 1]);
            i++;
            j++;
        }
        byte[] desc = new byte[data_decry_len / 2];
        for (int i = 0; i < data_decry_len / 2; i++) {
            desc[i] = result[i];
        }

        return new String(desc);
    }


    //解密加密核心部分，加密和解密是同一块的内容
    public static byte[] ed(byte[] s, byte[] k) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        int len_s = s.length;
        int len_k = k.length;

        byte[] bytes = new byte[len_s];
        int j = 0;
        for (int i = 0; i < len_s; i++) {
            if (j == len_k) {
                j = 0;
            }
            bytes[i] = (byte) (s[i] ^ k[j]);
            j++;
        }
        return bytes;
    }
}
