/*
 * Describes one acknowledgement: whether it is a success or a retry, whether the message is
 * ordered, and a retry interval.
 */
package org.apache.rocketmq.common.ext.protocol.ack;

public class AckMessageContent {

    private AckType type;
    /**
     * These Boolean and Long wrappers allow null, so unboxing getIsOrder() or getRetryInterval()
     * into a primitive throws a NullPointerException when the value is unset.
     */
    private Boolean isOrder;
    private Long retryInterval;

    public AckMessageContent(AckType type, Boolean isOrder, Long retryInterval) {
        this.type = type;
        this.isOrder = isOrder;
        this.retryInterval = retryInterval;
    }

    public AckType getType() {
        return type;
    }

    public void setType(AckType type) {
        this.type = type;
    }

    public Boolean getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(Boolean order) {
        isOrder = order;
    }

    public Long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(Long retryInterval) {
        this.retryInterval = retryInterval;
    }
}
