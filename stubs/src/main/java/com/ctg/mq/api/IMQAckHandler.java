/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api;

import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQAckException;

public interface IMQAckHandler {
    /** The message is consumed. */
    void ackMessage(MQResult result) throws MQAckException;

    /** The message comes back later for another try. */
    void ackMessageRetry(MQResult result) throws MQAckException;
}
