/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api;

import java.util.Properties;

import com.ctg.mq.api.impl.MQConsumerImpl;
import com.ctg.mq.api.impl.MQProducerImpl;
import com.ctg.mq.api.impl.MQPushConsumerImpl;

/**
 * Creates clients from Properties: producerGroupName / consumerGroupName, namesrvAddr,
 * instanceName, authId, authPwd, clusterName, tenantID, and the client settings the impl classes
 * read.
 */
public final class CTGMQFactory {
    private CTGMQFactory() {
    }

    public static IMQProducer createProducer(Properties properties) {
        return new MQProducerImpl(properties);
    }

    public static IMQPullConsumer createPullConsumer(Properties properties) {
        return new MQConsumerImpl(properties, false);
    }

    public static IMQBDBPullConsumer createBDBPullConsumer(Properties properties) {
        return new MQConsumerImpl(properties, false);
    }

    public static IMQPushConsumer createPushConsumer(Properties properties) {
        return new MQPushConsumerImpl(properties);
    }

    public static IMQBDBPushConsumer createBDBPushConsumer(Properties properties) {
        return new MQPushConsumerImpl(properties);
    }
}
