/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.bean;

/** CONSUME_SUCCESS commits the message; RECONSUME_LATER sends it back for redelivery. */
public enum ConsumeStatus {
    CONSUME_SUCCESS,
    RECONSUME_LATER
}
