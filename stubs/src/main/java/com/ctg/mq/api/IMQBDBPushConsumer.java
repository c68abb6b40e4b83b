/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api;

import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumeListener;

public interface IMQBDBPushConsumer {
    int connect() throws MQException;

    void listenTopic(String topic, String tag, ConsumeListener listener) throws MQException;

    void listenQueue(String topic, String tag, ConsumeListener listener) throws MQException;

    void close() throws MQException;
}
