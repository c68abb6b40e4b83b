/*
 * Holds the counters that Producer's sender threads share. Each is a final AtomicLong handed out
 * by its getter, so callers update the counter object itself without a lock. createSnapshot reads
 * the counters one by one, so while sends are in flight, the values in one snapshot can be a few
 * operations apart. msgKeyNum and sendMessageMaxRT are not in the snapshot; Producer reads the max
 * RT live.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of a producer run. A snapshot is {time, responses received, requests failed, requests
 * succeeded, responses failed, success RT total, SEND_OK, FLUSH_DISK_TIMEOUT, FLUSH_SLAVE_TIMEOUT,
 * SLAVE_NOT_AVAILABLE, messages attempted}, the indexes the printers read.
 */
public class StatsBenchmarkProducer {
    /**
     * Incremented before each send attempt, so it includes failed ones; snapshot index 10.
     */
    private final AtomicLong sendTotalCount = new AtomicLong(0L);
    /**
     * Source of the numbers in message keys; it is in no snapshot.
     */
    private final AtomicLong msgKeyNum = new AtomicLong(0L);
    private final AtomicLong sendRequestSuccessCount = new AtomicLong(0L);
    private final AtomicLong sendRequestFailedCount = new AtomicLong(0L);
    private final AtomicLong receiveResponseSuccessCount = new AtomicLong(0L);
    private final AtomicLong receiveResponseFailedCount = new AtomicLong(0L);
    /**
     * Sum in ms of the response times of successful sends; its growth divided by the growth of
     * index 3 gives the average.
     */
    private final AtomicLong sendMessageSuccessTimeTotal = new AtomicLong(0L);
    /**
     * Raised only by compare-and-set in Producer, so it holds the largest RT seen in the run.
     */
    private final AtomicLong sendMessageMaxRT = new AtomicLong(0L);
    private final AtomicLong sendOkCount = new AtomicLong(0L);
    private final AtomicLong flushDiskTimeoutCount = new AtomicLong(0L);
    private final AtomicLong flushSlaveTimeoutCount = new AtomicLong(0L);
    private final AtomicLong slaveNotAvailableCount = new AtomicLong(0L);

    /**
     * The order is the contract with Producer.printStats, which reads by index; a new counter
     * belongs at the end so that existing indexes keep their meaning.
     */
    public Long[] createSnapshot() {
        return new Long[] {
            System.currentTimeMillis(),
            receiveResponseSuccessCount.get(),
            sendRequestFailedCount.get(),
            sendRequestSuccessCount.get(),
            receiveResponseFailedCount.get(),
            sendMessageSuccessTimeTotal.get(),
            sendOkCount.get(),
            flushDiskTimeoutCount.get(),
            flushSlaveTimeoutCount.get(),
            slaveNotAvailableCount.get(),
            sendTotalCount.get()
        };
    }

    public AtomicLong getSendTotalCount() {
        return sendTotalCount;
    }

    public AtomicLong getMsgKeyNum() {
        return msgKeyNum;
    }

    public AtomicLong getSendRequestSuccessCount() {
        return sendRequestSuccessCount;
    }

    public AtomicLong getSendRequestFailedCount() {
        return sendRequestFailedCount;
    }

    public AtomicLong getReceiveResponseSuccessCount() {
        return receiveResponseSuccessCount;
    }

    public AtomicLong getReceiveResponseFailedCount() {
        return receiveResponseFailedCount;
    }

    public AtomicLong getSendMessageSuccessTimeTotal() {
        return sendMessageSuccessTimeTotal;
    }

    public AtomicLong getSendMessageMaxRT() {
        return sendMessageMaxRT;
    }

    public AtomicLong getSendOkCount() {
        return sendOkCount;
    }

    public AtomicLong getFlushDiskTimeoutCount() {
        return flushDiskTimeoutCount;
    }

    public AtomicLong getFlushSlaveTimeoutCount() {
        return flushSlaveTimeoutCount;
    }

    public AtomicLong getSlaveNotAvailableCount() {
        return slaveNotAvailableCount;
    }
}
