package org.apache.rocketmq.common.ext.message;

/**
 * Reordering these constants changes their ordinal values.
 */
public enum MessageConsumeStatus {

    /**
     * The message has been consumed.
     */
    CONSUMED,

    /**
     * The message is being consumed.
     */
    CONSUMING,

    /**
     * The message will be consumed.
     */
    TO_CONSUME
}
