/*
 * Carries one producer TPS threshold as a JSON body; the int reads 0 until set, and the setter
 * accepts any value.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

/**
 * 生产消息的流量限制
 */
public class PublishLimit extends RemotingSerializable {
    // 生产流量tps的限制阈值
    private int tpsThreshold;

    public int getTpsThreshold() {
        return tpsThreshold;
    }

    public void setTpsThreshold(int tpsThreshold) {
        this.tpsThreshold = tpsThreshold;
    }
}
