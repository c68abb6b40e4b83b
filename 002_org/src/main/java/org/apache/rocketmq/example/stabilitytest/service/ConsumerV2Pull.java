/*
 * Starts a pull-consumer load test. test builds settings with consumerProperties and connects one
 * BDB pull consumer. Only if connect returns 0 does it submit threadCount ConsumerThread tasks,
 * which share that one consumer, the one StatsBenchmarkConsumer and a latch of threadCount. It
 * then starts StatsPrinter on the same stats. ConsumerV2Push reuses both consumerProperties and
 * StatsPrinter. test returns right after starting the printer and does not wait on the latch.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQBDBPullConsumer;
import com.ctg.mq.api.exception.MQException;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;

/**
 * Load test of the BDB pull consumer: threadCount ConsumerThreads share one consumer, each pulling
 * pullSize messages at a time until a pull finds nothing, and the consumed count is printed once a
 * second.
 */
public class ConsumerV2Pull {

    public void test(String namesrv, String groupname, String topic, int threadCount, boolean orderly, int pullSize,
                     String authID, String authPWD, String clusterName, String tenantID) {
        System.out.println(String.format("groupname %s topic %s threadCount %d orderly %s pullSize %d", groupname, topic, threadCount, orderly, pullSize));
        final StatsBenchmarkConsumer statsBenchmarkConsumer = new StatsBenchmarkConsumer();
        Properties properties = consumerProperties(namesrv, groupname, authID, authPWD, clusterName, tenantID);
        IMQBDBPullConsumer consumer = CTGMQFactory.createBDBPullConsumer(properties);
        // Starts at -1 so that a connect which throws takes the same error exit below as a
        // non-zero code.
        int res = -1;
        try {
            res = consumer.connect();
        } catch (MQException e) {
            e.printStackTrace();
        }
        if (res != 0) {
            System.out.println("init consumer error,exit.....code:" + res);
            return;
        }
        // The pool has exactly threadCount workers, one per task submitted below, so every task
        // runs at once instead of waiting in the queue.
        final ExecutorService consumeThreadPool = Executors.newFixedThreadPool(threadCount);
        final CountDownLatch countDownLatch = new CountDownLatch(threadCount);
        for (int i = 0; i < threadCount; i++) {
            consumeThreadPool.execute(new ConsumerThread(namesrv, groupname, topic, threadCount, countDownLatch,
                    statsBenchmarkConsumer, consumer, orderly, pullSize, authID, authPWD, clusterName, tenantID));
        }
        StatsPrinter.start(statsBenchmarkConsumer);
    }

    /** The settings both BDB consumers start from: group, name server, auth, cluster, tenant, first offset. */
    static Properties consumerProperties(String namesrv, String groupname, String authID, String authPWD,
                                         String clusterName, String tenantID) {
        // Properties rejects null values, so any null argument, a missing authID for example, ends
        // in a NullPointerException here.
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName", groupname);
        properties.setProperty("namesrvAddr", namesrv);
        properties.setProperty("authId", authID);
        properties.setProperty("authPwd", authPWD);
        properties.setProperty("clusterName", clusterName);
        properties.setProperty("tenantID", tenantID);
        properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
        return properties;
    }

    /** Prints the consumed count and its rate over the last ten seconds, once a second. */
    static class StatsPrinter {
        static Timer start(final StatsBenchmarkConsumer statsBenchmarkConsumer) {
            // The true argument makes the timer thread a daemon, so the timer alone does not keep
            // the JVM running.
            final Timer timer = new Timer("BenchmarkTimerThread", true);
            // Only the timer's single task thread touches this list, so a plain LinkedList needs
            // no locking.
            final LinkedList<Long[]> snapshotList = new LinkedList<Long[]>();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    snapshotList.addLast(statsBenchmarkConsumer.createSnapshot());
                    // Keeps at most 10 snapshots; with one taken each second, the first and last
                    // are then 9 seconds apart.
                    if (snapshotList.size() > 10) {
                        snapshotList.removeFirst();
                    }
                    Long[] begin = snapshotList.getFirst();
                    Long[] end = snapshotList.getLast();
                    // With a single snapshot, begin and end are the same array and the rate is 0.
                    // Example: begin {t, 100} and end {t+9000, 1000} give 900 / 9000 * 1000 = 100
                    // messages a second.
                    final long consumeTps = end[0].equals(begin[0]) ? 0
                            : (long) (((double) (end[1] - begin[1]) / (end[0] - begin[0])) * 1000L);
                    System.out.printf("[%s] Consume Count: %d TPS: %d\n",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end[0]), end[1], consumeTps);
                }
            }, 1000, 1000);
            return timer;
        }
    }
}
