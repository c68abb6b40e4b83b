/*
 * Hashes bytes with SHA-256 and renders the digest as hex text.
 */
package com.huawei.it.eip.ump.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class DigestUtils {
    /** SHA-256 of data as lower-case hex, 64 characters. */
    public static String sha256AsHex(byte[] data) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking turns a negative byte into the range 0-255, so -1 becomes 255 and prints
            // "ff"; %02x keeps the leading zero, so 0x0a prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
