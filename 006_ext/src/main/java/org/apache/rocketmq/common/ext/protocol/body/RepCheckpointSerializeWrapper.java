/*
 * Pairs a checkpoint time with a synchronized offset in a JSON-serializable body. Both are
 * primitive longs that read 0 until set, and no setter checks their range or how they relate.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class RepCheckpointSerializeWrapper extends RemotingSerializable {
    private long checkpointTime;
    private long synchronizedOffset;

    public long getCheckpointTime() {
        return checkpointTime;
    }

    public void setCheckpointTime(long checkpointTime) {
        this.checkpointTime = checkpointTime;
    }

    public long getSynchronizedOffset() {
        return synchronizedOffset;
    }

    public void setSynchronizedOffset(long synchronizedOffset) {
        this.synchronizedOffset = synchronizedOffset;
    }
}
