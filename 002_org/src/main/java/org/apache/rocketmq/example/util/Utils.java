package org.apache.rocketmq.example.util;

import java.util.Random;

/**
 * Helpers shared by the example programs.
 */
public class Utils {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Builds length characters drawn uniformly from the 62-symbol alphabet; a length of 0 gives an
     * empty string.
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(62)));
        }
        return sb.toString();
    }
}
