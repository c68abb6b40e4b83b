/*
 * Reports three offsets for a consume queue, a physical offset and the lower and upper logical
 * offsets, in a JSON-serializable body. All three are primitive longs that read 0 until set.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class GetConsumeQueueInfoReponseBody extends RemotingSerializable {

    /**
     * phyOffset当前物理磁盘最大偏移量
     */
    private long phyOffset;

    /**
     * minLogicOffset当前最小逻辑偏移量
     */
    private long minLogicOffset;

    /**
     * maxLogicOffset当前最大逻辑偏移量
     */
    private long maxLogicOffset;

    public long getPhyOffset() {
        return phyOffset;
    }

    public void setPhyOffset(long phyOffset) {
        this.phyOffset = phyOffset;
    }

    public long getMinLogicOffset() {
        return minLogicOffset;
    }

    public void setMinLogicOffset(long minLogicOffset) {
        this.minLogicOffset = minLogicOffset;
    }

    public long getMaxLogicOffset() {
        return maxLogicOffset;
    }

    public void setMaxLogicOffset(long maxLogicOffset) {
        this.maxLogicOffset = maxLogicOffset;
    }

    @Override
    public String toString() {
        // Prints the bare field list without a class name, for example phyOffset=1024,
        // minLogicOffset=0, maxLogicOffset=15.
        return "phyOffset=" + phyOffset + ", minLogicOffset="
                + minLogicOffset + ", maxLogicOffset=" + maxLogicOffset;
    }
}
