/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api;

import java.util.List;

import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumerQueueListener;
import com.ctg.mq.api.listener.ConsumerTopicListener;

/**
 * A tag may also name a class implementing org.apache.rocketmq.common.filter.MessageFilter: then
 * only the messages its match accepts reach the listener.
 */
public interface IMQPushConsumer extends IMQBDBPushConsumer {
    void listenTopic(String topic, String tag, ConsumerTopicListener listener) throws MQException;

    void listenTopics(List<String> topics, ConsumerTopicListener listener) throws MQException;

    void listenQueue(String topic, String tag, ConsumerQueueListener listener) throws MQException;
}
