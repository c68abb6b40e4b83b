/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.listener;

import java.util.List;

import com.ctg.mq.api.bean.MQResult;

public interface ConsumerQueueListener {
    ConsumerQueueStatus onMessage(List<MQResult> mqResultList);
}
