/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.bean;

import org.apache.rocketmq.common.ext.message.MessageConsumeStatus;

/** A received message with where it was stored and, for queries, its consume status. */
public class MQMessageExt extends MQMessage {
    private String messageID;
    private int queueId;
    private long queueOffset;
    private int reconsumeTimes;
    private String sourceName;
    private MessageConsumeStatus consumerStatus;

    public MQMessageExt(String topic, String key, String tag, byte[] body, String messageID, int queueId,
        long queueOffset, int reconsumeTimes, String sourceName) {
        super(topic, key, tag, body);
        this.messageID = messageID;
        this.queueId = queueId;
        this.queueOffset = queueOffset;
        this.reconsumeTimes = reconsumeTimes;
        this.sourceName = sourceName;
    }

    public String getMessageID() {
        return messageID;
    }

    public int getQueueId() {
        return queueId;
    }

    public long getQueueOffset() {
        return queueOffset;
    }

    public int getReconsumeTimes() {
        return reconsumeTimes;
    }

    public String getSourceName() {
        return sourceName;
    }

    public MessageConsumeStatus getConsumerStatus() {
        return consumerStatus;
    }

    public void setConsumerStatus(MessageConsumeStatus consumerStatus) {
        this.consumerStatus = consumerStatus;
    }
}
