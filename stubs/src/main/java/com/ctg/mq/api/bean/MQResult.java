/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.bean;

import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.message.MessageQueue;

/** One received message, with the queue it came from so that it can be acknowledged. */
public class MQResult {
    private final MQMessageExt message;
    private final MessageExt rawMessage;
    private final MessageQueue messageQueue;

    public MQResult(MQMessageExt message, MessageExt rawMessage, MessageQueue messageQueue) {
        this.message = message;
        this.rawMessage = rawMessage;
        this.messageQueue = messageQueue;
    }

    public MQMessageExt getMessage() {
        return message;
    }

    public MessageExt getRawMessage() {
        return rawMessage;
    }

    public MessageQueue getMessageQueue() {
        return messageQueue;
    }
}
