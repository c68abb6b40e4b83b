package org.apache.rocketmq.example.stabilitytest.service;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of a consumer run. A snapshot is {time, received, born-to-consume RT total,
 * store-to-consume RT total, born-to-consume RT max, store-to-consume RT max}; the services record
 * only the received count, so the RT entries stay 0.
 */
public class StatsBenchmarkConsumer {
    private final AtomicLong receiveMessageTotalCount = new AtomicLong(0L);

    public AtomicLong getReceiveMessageTotalCount() {
        return receiveMessageTotalCount;
    }

    public Long[] createSnapshot() {
        return new Long[] {System.currentTimeMillis(), receiveMessageTotalCount.get(), 0L, 0L, 0L, 0L};
    }
}
