package org.apache.rocketmq.example.util;

import com.ctg.mq.api.bean.MQMessage;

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

    /**
     * A random int from 0 (inclusive) to bound (exclusive).
     */
    public static int getRandomInt(int bound) {
        return new Random().nextInt(bound);
    }

    /**
     * A message to topicName without key or tag whose body is messageSize KiB of random
     * characters.
     */
    public static MQMessage buildMessage(final double messageSize, final String topicName) {
        return new MQMessage(topicName, "", "", getRandomString((int) Math.ceil(messageSize * 1024)).getBytes());
    }
}
