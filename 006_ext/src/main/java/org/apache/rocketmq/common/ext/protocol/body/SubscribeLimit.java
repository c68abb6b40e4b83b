/*
 * Carries one consumer TPS threshold and is both JSON-serializable and java.io.Serializable; the
 * int reads 0 until set, with no range check.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import java.io.Serializable;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

/**
 * 消费消息的流量限制
 */
public class SubscribeLimit extends RemotingSerializable implements Serializable {
    // 消费流量tps的限制阈值
    private int tpsThreshold;

    public int getTpsThreshold() {
        return tpsThreshold;
    }

    public void setTpsThreshold(int tpsThreshold) {
        this.tpsThreshold = tpsThreshold;
    }
}
