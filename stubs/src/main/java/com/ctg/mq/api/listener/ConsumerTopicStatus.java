/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.listener;

public enum ConsumerTopicStatus {
    CONSUME_SUCCESS,
    RECONSUME_LATER
}
