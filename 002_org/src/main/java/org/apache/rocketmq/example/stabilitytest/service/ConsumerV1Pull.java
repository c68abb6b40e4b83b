/*
 * Runs a pull-consumption test on one topic. test builds the consumer properties and connects a
 * single pull consumer. It then starts threadCount ConsumerV1PullThread workers on a fixed pool,
 * all sharing that consumer, the topic and one StatsBenchmarkConsumer. A daemon timer takes a
 * snapshot of those statistics every second and prints throughput over the last ten snapshots. The
 * calling thread then waits in releaseWhenDrained until every worker has hit an empty batch, after
 * which it shuts the pool down and closes the consumer.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPullConsumer;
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
 * V1 PUll 模式获取单个topic消息
 */
public class ConsumerV1Pull {
    public static void main(String[] args) {
        ConsumerV1Pull consumerV1Pull = new ConsumerV1Pull();
        // Appending currentTimeMillis gives each run a consumer group name that differs from
        // earlier runs.
        consumerV1Pull.test("203.0.113.10:8477", "v2_3_0_stablilityTest_" + System.currentTimeMillis(),
                "reliabilityTopic",
                1, false, "admin", "AUTH_PASSWORD_PLACEHOLDER", "defaultMQBrokerCluster", "defaultMQTenantID");
    }

    public void test(String namesrv, String groupname, String topic, int threadCount, boolean orderly, String authID,
                     String authPWD, String clusterName, String tenantID) {
        System.out.println(String.format("groupname %s topic %s threadCount %d orderly %s", groupname, topic, threadCount, orderly));
        final StatsBenchmarkConsumer statsBenchmarkConsumer = new StatsBenchmarkConsumer();

        Properties properties = new Properties();
        properties.setProperty("consumerGroupName",  groupname);
        properties.setProperty("namesrvAddr", namesrv);
        properties.setProperty("authId", authID);
        properties.setProperty("authPwd", authPWD);
        properties.setProperty("clusterName", clusterName);
        properties.setProperty("tenantID", tenantID);

        // The setting is passed as text: the enum constant's name, CONSUME_FROM_FIRST_OFFSET.
        properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());//从第一个开始消费

        IMQPullConsumer consumer = CTGMQFactory.createPullConsumer(properties);

        // res starts at -1, so a connect that throws is handled like a non-zero return code. The
        // method prints the code and returns before any worker or timer starts.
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

        // The pool and the latch are both sized by threadCount, so every worker gets its own
        // thread and the latch reaches zero only after all workers finish. A threadCount below 1
        // makes newFixedThreadPool throw IllegalArgumentException after the consumer has
        // connected.
        final ExecutorService consumeThreadPool = Executors.newFixedThreadPool(threadCount);
        final CountDownLatch countDownLatch = new CountDownLatch(threadCount);
        //消费
        for (int i = 0; i < threadCount; i++) {
            consumeThreadPool.execute(new ConsumerV1PullThread(namesrv, groupname,topic,
                    countDownLatch, statsBenchmarkConsumer, consumer,
                    orderly, authID, authPWD, clusterName, tenantID));
        }

        // The timer thread is a daemon, so it does not keep the JVM alive after the run ends.
        final Timer timer = new Timer("BenchmarkTimerThread", true);
        final LinkedList<Long[]> snapshotList = new LinkedList<Long[]>();

        // Every second this task appends a snapshot and drops the oldest once there are more than
        // ten. The list therefore spans about nine seconds from first to last.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                snapshotList.addLast(statsBenchmarkConsumer.createSnapshot());
                if (snapshotList.size() > 10) {
                    snapshotList.removeFirst();
                }
            }
        }, 1000, 1000);

        timer.scheduleAtFixedRate(new TimerTask() {
            private void printStats() {
                // The print task starts at five seconds, but the list reaches ten entries only
                // after about ten seconds, so output starts at roughly ten seconds.
                if (snapshotList.size() >= 10) {
                    Long[] begin = snapshotList.getFirst();
                    Long[] end = snapshotList.getLast();
                    // Index 0 is formatted as a date, so it is a time in milliseconds, and index 1
                    // is printed as the consume count. For example, 4500 more messages over 9000
                    // ms gives 4500 / 9000 * 1000 = 500 TPS.
                    final long consumeTps =
                            (long) (((double) (end[1] - begin[1]) / (end[0] - begin[0])) * 1000L);

                    // Each average divides the growth of index 2 or index 3 by the growth in
                    // count. If no message arrived in the window, the double division yields NaN
                    // or infinity instead of throwing.
                    double averageB2CRT = (end[2] - begin[2]) / (double) (end[1] - begin[1]);
                    double averageS2CRT = (end[3] - begin[3]) / (double) (end[1] - begin[1]);

                    System.out.printf(
                            "[%s] Consume Count: %d TPS: %d Average(B2C) RT: %7.3f Average(S2C) RT: %7.3f MAX(B2C) RT: %d MAX(S2C) RT: %d\n",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end[0]),
                            end[1],
                            consumeTps,
                            averageB2CRT,
                            averageS2CRT,
                            end[4],
                            end[5]
                            );
                }
            }

            @Override
            public void run() {
                // The catch stops an exception in printStats from escaping the TimerTask. An
                // escaping exception would end the Timer thread and halt the snapshot task along
                // with it.
                try {
                    printStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000, 1000);

        releaseWhenDrained(countDownLatch, consumeThreadPool, consumer);
    }

    /**
     * Each thread stops at its first empty batch and counts the latch down; once all have, the
     * pool and the consumer are released so that the run ends.
     */
    static void releaseWhenDrained(CountDownLatch countDownLatch, ExecutorService threadPool,
                                   IMQPullConsumer consumer) {
        try {
            // If this wait is interrupted, the exception is printed and the pool is shut down and
            // the consumer closed anyway.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // shutdown refuses new tasks and lets running tasks finish, but it does not wait for them.
        threadPool.shutdown();
        try {
            // The consumer is closed only after the latch wait, so in the normal path no worker is
            // still pulling through it.
            consumer.close();
        } catch (MQException e) {
            e.printStackTrace();
        }
    }
}
