/*
 * Holds the fields of a request header for the remoting layer: app id, topic, tags, client IP,
 * message id and client name, each a string with plain accessors. Because it is a RocketMQ
 * CommandCustomHeader, these fields are what the remoting command carries as its header fields.
 */
package com.huawei.it.eip.ump.common.message;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

/**
 * 登录请求头
 */
public class UmpRequestHeader implements CommandCustomHeader {
    private String appId;
    private String topic;
    private String tags;
    private String clientIp;
    private String messageId;
    private String clientName;

    /**
     * Left empty, so checking the header requires no field, and null fields pass.
     */
    @Override
    public void checkFields() throws RemotingCommandException {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}
