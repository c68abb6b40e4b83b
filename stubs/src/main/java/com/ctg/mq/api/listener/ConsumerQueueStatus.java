/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.listener;

/** SUCCESS moves on in the queue; SUSPEND redelivers the batch on the same queue a moment later. */
public enum ConsumerQueueStatus {
    SUCCESS,
    SUSPEND
}
