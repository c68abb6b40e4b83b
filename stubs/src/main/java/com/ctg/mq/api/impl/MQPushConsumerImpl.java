/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.impl;

import java.util.Properties;

/** A consumer of one group that only listens (push). */
public class MQPushConsumerImpl extends MQConsumerImpl {
    public MQPushConsumerImpl(String nameSrvAddr, String consumerGroup) {
        super(new Properties(), true);
        this.nameSrvAddr = nameSrvAddr;
        this.consumerGroup = consumerGroup;
    }

    public MQPushConsumerImpl(Properties properties) {
        super(properties, true);
    }
}
