/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.bean;

public class MQMessage {
    private String topic;
    private String key;
    private String tag;
    private byte[] body;
    private String groupId;

    public MQMessage() {
    }

    public MQMessage(String topic, String key, String tag, byte[] body) {
        this.topic = topic;
        this.key = key;
        this.tag = tag;
        this.body = body;
    }

    public MQMessage(String topic, String key, String tag, byte[] body, String groupId) {
        this(topic, key, tag, body);
        this.groupId = groupId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getGroupId() {
        return groupId;
    }
}
