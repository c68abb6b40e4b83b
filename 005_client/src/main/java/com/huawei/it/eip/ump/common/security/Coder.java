/*
 * Encodes bytes as standard padded Base64 text using java.util.Base64.
 */
package com.huawei.it.eip.ump.common.security;

import java.util.Base64;

/**
 * 编码工具
 */
public class Coder {
    public static String encryptBASE64(byte[] key) {
        return Base64.getEncoder().encodeToString(key);
    }
}
