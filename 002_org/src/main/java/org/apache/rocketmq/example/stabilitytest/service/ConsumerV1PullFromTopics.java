/*
 * Consumes a group of topics, named topicGroup_0 to topicGroup_(topicNum-1), through one shared
 * pull consumer. It runs one ConsumerV1PullFromSingleTopicThread per topic on a pool of topicNum
 * threads. The snapshot and print timers work as in ConsumerV1Pull, reading one shared
 * StatsBenchmarkConsumer. The run ends through ConsumerV1Pull.releaseWhenDrained once every
 * topic's worker has seen an empty pull. main runs it for five topics under a time-stamped group
 * name.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQException;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.rocketmq.example.util.Utils;

/**
 * 消费
 */
public class ConsumerV1PullFromTopics {
    public static void main(String[] args) {
        ConsumerV1PullFromTopics consumerV1Pull = new ConsumerV1PullFromTopics();
        consumerV1Pull.test("203.0.113.10:9876",
                "v2_2_0_stablilityTest_" + System.currentTimeMillis(),
                "stabilityTopic",
                5, "admin", "AUTH_PASSWORD_PLACEHOLDER", "defaultMQBrokerCluster", "defaultMQTenantID");
    }

    public void test(String namesrv, String groupname, String topicGroup,
                     int topicNum, String authID, String authPWD,
                     String clusterName,
                     String tenantID) {
        System.out.println(String.format("groupname %s topicGroup %s  topicNum %d", groupname, topicGroup, topicNum));
        final StatsBenchmarkConsumer statsBenchmarkConsumer = new StatsBenchmarkConsumer();
        // The pool and the latch are both sized by topicNum, one slot per topic. topicNum below 1
        // makes newFixedThreadPool throw IllegalArgumentException before the consumer is even
        // created.
        final ExecutorService consumeThreadPool = Executors.newFixedThreadPool(topicNum);
        final CountDownLatch countDownLatch = new CountDownLatch(topicNum);

        // 消费者配置
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName", groupname);
        // instanceName is the group name followed by Utils.getRandomString(20). ConsumerV1Pull
        // sets no instanceName.
        properties.setProperty("instanceName", groupname + Utils.getRandomString(20));
        properties.setProperty("namesrvAddr", namesrv);
        properties.setProperty("authId", authID);
        properties.setProperty("authPwd", authPWD);
        properties.setProperty("clusterName", clusterName);
        properties.setProperty("tenantID", tenantID);
        // This uses the client's MQConsumeFromWhere enum, while ConsumerV1Pull uses RocketMQ's
        // ConsumeFromWhere. Both pass the same text, CONSUME_FROM_FIRST_OFFSET.
        properties.setProperty("consumeFromWhere", MQConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
        IMQPullConsumer consumer = CTGMQFactory.createPullConsumer(properties);

        // As in ConsumerV1Pull, -1 makes a throwing connect count as a failure, so the method
        // returns before any worker starts.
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

        // 准备消费队列，此处确保单线程消费一个topic
        for (int i = 0; i < topicNum; i++) {

            // Worker i reads topicGroup + "_" + i. For example, stabilityTopic with topicNum 5
            // gives stabilityTopic_0 through stabilityTopic_4, one thread each, all through the
            // same consumer.
            consumeThreadPool.execute(new ConsumerV1PullFromSingleTopicThread(namesrv, groupname,
                    topicGroup + "_" + i,
                    countDownLatch, statsBenchmarkConsumer,
                    consumer, authID, authPWD, clusterName, tenantID));

        }

        // ============================ 测试结果查看 ============================ //


        final Timer timer = new Timer("BenchmarkTimerThread", true);
        // This list holds at most the ten most recent one-second snapshots.
        final LinkedList<Long[]> snapshotList = new LinkedList<Long[]>();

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
                // Nothing is printed until ten snapshots exist, which takes about ten seconds,
                // even though this task starts at five.
                if (snapshotList.size() >= 10) {
                    Long[] begin = snapshotList.getFirst();
                    Long[] end = snapshotList.getLast();
                    // Example: index 0 rises by 9000 ms and the count at index 1 by 1800, giving
                    // 1800 / 9000 * 1000 = 200 TPS summed over all topics.
                    final long consumeTps =
                            (long) (((double) (end[1] - begin[1]) / (end[0] - begin[0])) * 1000L);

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
                try {
                    // The catch keeps a failing printStats from ending the Timer thread, which
                    // also runs the snapshot task.
                    printStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000, 1000);

        // This blocks until every topic worker has counted down, then shuts the pool down and
        // closes the shared consumer.
        ConsumerV1Pull.releaseWhenDrained(countDownLatch, consumeThreadPool, consumer);
    }
}
