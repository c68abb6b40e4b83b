/*
 * Plain holder for one row of consume information: queue and commit log offsets, consuming time,
 * consumer version, consume state, and retry delay and count. There is no custom toString, equals
 * or hashCode, so two instances compare by identity.
 */
package org.apache.rocketmq.common.ext.protocol.body;

public class ListBDBConsumeInfoMessage {
    /**
     * Every field is a String, including the offsets and counts, so callers parse any numbers
     * themselves. No setter validates its input, and each field is null until set.
     */
    private String queueOffset;
    private String commitLogOffset;
    private String consumingTime;
    private String consumerVersion;
    private String consumeState;
    private String retryDelay;
    private String retryTimes;

    public String getQueueOffset() {
        return queueOffset;
    }

    public void setQueueOffset(String queueOffset) {
        this.queueOffset = queueOffset;
    }

    public String getCommitLogOffset() {
        return commitLogOffset;
    }

    public void setCommitLogOffset(String commitLogOffset) {
        this.commitLogOffset = commitLogOffset;
    }

    public String getConsumingTime() {
        return consumingTime;
    }

    public void setConsumingTime(String consumingTime) {
        this.consumingTime = consumingTime;
    }

    public String getConsumerVersion() {
        return consumerVersion;
    }

    public void setConsumerVersion(String consumerVersion) {
        this.consumerVersion = consumerVersion;
    }

    public String getConsumeState() {
        return consumeState;
    }

    public void setConsumeState(String consumeState) {
        this.consumeState = consumeState;
    }

    public String getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(String retryDelay) {
        this.retryDelay = retryDelay;
    }

    public String getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(String retryTimes) {
        this.retryTimes = retryTimes;
    }
}
