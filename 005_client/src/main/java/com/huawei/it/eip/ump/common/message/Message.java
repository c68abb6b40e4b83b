/*
 * Carries one message between the application and the client: a body and tags from the
 * constructor, an optional group id and business id, and a string property map that is created
 * lazily. The producer maps these fields onto a RocketMQ message and maps a received one back, as
 * the tests show with the group id stored under ump_message_group_id.
 */
package com.huawei.it.eip.ump.common.message;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端消息：消息体、标签、分组 ID 与扩展属性
 */
public class Message {
    private String messageId;
    private String businessId;
    /**
     * The producer rejects a group id that contains a space; in the tests, messages that share one
     * group id land on the same queue.
     */
    private String messageGroupId;
    private String tags;
    private byte[] body;
    private int flag;
    private String destinationDc;
    private String destinationZone;
    private long bornTimestamp;
    private long storeTimestamp;
    /**
     * Null until the first setProperty; getProperty and clearProperty treat null as an empty map.
     */
    private Map<String, String> properties;

    public Message() {
    }

    public Message(String tags, byte[] body) {
        this.tags = tags;
        this.body = body;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getMessageGroupId() {
        return messageGroupId;
    }

    public void setMessageGroupId(String messageGroupId) {
        this.messageGroupId = messageGroupId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public int getFlag() {
        return flag;
    }

    public String getDestinationDc() {
        return destinationDc;
    }

    public String getDestinationZone() {
        return destinationZone;
    }

    public long getBornTimestamp() {
        return bornTimestamp;
    }

    public void setBornTimestamp(long bornTimestamp) {
        this.bornTimestamp = bornTimestamp;
    }

    public long getStoreTimestamp() {
        return storeTimestamp;
    }

    public void setStoreTimestamp(long storeTimestamp) {
        this.storeTimestamp = storeTimestamp;
    }

    /**
     * Returns the live map, or null if no property was ever set; changes made through it affect
     * this message.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public String getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    /**
     * Creates a HashMap on first use; setting a key that already exists replaces the old value.
     */
    public void setProperty(String key, String value) {
        if (properties == null) {
            properties = new HashMap<String, String>();
        }
        properties.put(key, value);
    }

    public void clearProperty(String key) {
        if (properties != null) {
            properties.remove(key);
        }
    }
}
