/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api;

import java.util.List;

import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;

public interface IMQBDBPullConsumer {
    int connect() throws MQException;

    /** Up to maxNum messages from any queue of the topic; empty when none came within timeout ms. */
    List<MQResult> consumeMessagesByTopic(String topic, String tag, int maxNum, int timeout) throws MQException;

    /** Up to maxNum messages from one queue of the topic, in queue order. */
    List<MQResult> consumeMessagesByQueue(String topic, String tag, int maxNum, int timeout) throws MQException;

    void ackMessage(MQResult result, ConsumeStatus status) throws MQException;

    void close() throws MQException;
}
