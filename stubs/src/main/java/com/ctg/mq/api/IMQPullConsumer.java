/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api;

import java.util.List;

import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.bean.QueryCondition;
import com.ctg.mq.api.bean.QueryResult;
import com.ctg.mq.api.exception.MQException;

public interface IMQPullConsumer extends IMQBDBPullConsumer {
    void ackMessages(List<MQResult> results, ConsumeStatus status) throws MQException;

    /** Messages of this group that were sent back for another try. */
    List<MQResult> consumeSendBackMessage(int maxNum) throws MQException;

    QueryResult queryMessage(QueryCondition condition) throws MQException;
}
