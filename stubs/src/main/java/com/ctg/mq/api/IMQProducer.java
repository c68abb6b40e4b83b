/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api;

import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendCallback;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.bean.QueryCondition;
import com.ctg.mq.api.bean.QueryResult;
import com.ctg.mq.api.exception.MQException;

public interface IMQProducer {
    /** @return 0 once connected to the name server, non-zero otherwise */
    int connect() throws MQException;

    MQSendResult send(MQMessage message) throws MQException;

    void sendAsync(MQMessage message, MQSendCallback callback) throws MQException;

    void sendOneway(MQMessage message) throws MQException;

    /** Sends every message of one group id to the same queue. */
    MQSendResult sendByGroupId(MQMessage message) throws MQException;

    QueryResult queryMessage(QueryCondition condition) throws MQException;

    void close() throws MQException;
}
