/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.bean;

import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.MessageQueue;

public class MQSendResult {
    private final String messageID;
    private final MessageQueue messageQueue;
    private final long queueOffset;
    private final SendStatus sendStatus;

    public MQSendResult(String messageID, MessageQueue messageQueue, long queueOffset, SendStatus sendStatus) {
        this.messageID = messageID;
        this.messageQueue = messageQueue;
        this.queueOffset = queueOffset;
        this.sendStatus = sendStatus;
    }

    public String getMessageID() {
        return messageID;
    }

    public MessageQueue getMessageQueue() {
        return messageQueue;
    }

    public long getQueueOffset() {
        return queueOffset;
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }
}
