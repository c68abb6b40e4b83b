/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.bean;

/** Messages of a topic with a key, stored between beginTime and endTime (ms). */
public class QueryCondition {
    private String topic;
    private String key;
    private String groupName;
    private int maxNum = 32;
    private boolean needQueryStatus;
    private long beginTime;
    private long endTime = Long.MAX_VALUE;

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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isNeedQueryStatus() {
        return needQueryStatus;
    }

    public void setNeedQueryStatus(boolean needQueryStatus) {
        this.needQueryStatus = needQueryStatus;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
