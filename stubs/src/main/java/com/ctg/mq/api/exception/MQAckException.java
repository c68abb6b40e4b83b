/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.exception;

public class MQAckException extends MQException {
    public MQAckException(String message) {
        super(message);
    }
}
