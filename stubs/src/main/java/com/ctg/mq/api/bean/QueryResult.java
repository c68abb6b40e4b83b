/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.bean;

import java.util.List;

public class QueryResult {
    private final List<MQMessage> messageList;

    public QueryResult(List<MQMessage> messageList) {
        this.messageList = messageList;
    }

    public List<MQMessage> getMessageList() {
        return messageList;
    }
}
