package org.apache.rocketmq.common.ext.protocol.ack;

/**
 * There are only two outcomes, so code that switches on this type must handle both.
 */
public enum AckType {
    /**
     * This is a general consumption confirmation, where messages are normally specified as "ACK"/"SUCCESS"
     */
    ACK_SUCCESS,

    /**
     * Submit the message consumption to the loading, generally means "NACK"/"FAIL"
     */
    ACK_RETRY
}
