/*
 * Runs a push-consumer stability test. It builds a consumer from a Properties map, connects it,
 * and registers either an ordered queue listener or a topic listener. Each listener counts every
 * received message in a shared StatsBenchmarkConsumer. test calls consume first, so the counter is
 * already being fed when it is sampled. It then starts one daemon Timer with two tasks that share
 * a list of snapshots: one appends a snapshot each second, and the other prints throughput and
 * latency figures over the last ten.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumerQueueListener;
import com.ctg.mq.api.listener.ConsumerQueueStatus;
import com.ctg.mq.api.listener.ConsumerTopicListener;
import com.ctg.mq.api.listener.ConsumerTopicStatus;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.example.util.Utils;

public class ConsumerV1Push {

    /**
     * Passes fixed arguments in test's order: thread count 1, per-message sleep 0 ms, pull
     * interval 4, per-queue push threshold 1000, and orderly false, so the topic listener is used.
     * The group name carries the current time, which gives each run its own group.
     */
    public static void main(String[] args) {
        ConsumerV1Push consumerV1Push = new ConsumerV1Push();
        consumerV1Push.test("10.142.90.28:8477",
                "v2_3_0_stablilityTest_"+System.currentTimeMillis(),
                "reliabilityTopic",
                1,
                0,
                4,
                1000,
                false,
                "admin",
                "YOUR_AUTH_PWD",
                "defaultMQBrokerCluster",
                "defaultMQTenantID");


    }

    /**
     * Returns right after scheduling. Sampling and printing go on in the timer thread, which is a
     * daemon and so does not by itself keep the JVM alive.
     */
    public void test(String namesrv, String groupname, String topic, int threadCount, int sleepTime,long pullInterval, int consumerPushThresholdForQueue, boolean orderly,String authID,String authPWD,String clusterName,String tenantID){
        System.out.println(String.format("groupname [%s] topic [%s] threadCount [%d] sleepTime [%d] pullInterval [%d] consumerPushThresholdForQueue [%d] orderly [%s]",groupname,topic,threadCount,sleepTime,pullInterval,consumerPushThresholdForQueue,orderly));
        StatsBenchmarkConsumer statsBenchmarkConsumer = new StatsBenchmarkConsumer();
        consume(statsBenchmarkConsumer,namesrv,groupname,topic,threadCount,sleepTime,pullInterval,consumerPushThresholdForQueue,orderly,authID,authPWD,clusterName,tenantID);
        final Timer timer = new Timer("BenchmarkTimerThread", true);

        // Sliding window of at most ten snapshots. It needs no locking because both tasks run on
        // the single thread of the same Timer.
        LinkedList<Long[]> snapshotList = new LinkedList<Long[]>();
        // Starts at 1000 ms and repeats each second, dropping the oldest entry once the list
        // passes ten, so the window spans about nine seconds.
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
                // The first snapshot arrives at 1000 ms and the tenth near 10000 ms, so nothing
                // prints before then despite the 3000 ms start delay.
                if (snapshotList.size() >= 10) {
                    Long[] begin = snapshotList.getFirst();
                    Long[] end = snapshotList.getLast();

                    // Index 0 is used as a millisecond timestamp and index 1 as the received
                    // count. For example, counts of 500 and 9500 over 9000 ms give 9000 / 9000 *
                    // 1000 = 1000 TPS.
                    final long consumeTps =
                            (long) (((double) (end[1] - begin[1]) / (end[0] - begin[0])) * 1000L);
                    // Indices 2 and 3 are divided by the growth in count to get per-message
                    // averages. If no new messages arrived, the double division gives NaN or
                    // infinity instead of throwing.
                    final double averageB2CRT = ((double) (end[2] - begin[2]) / (end[1] - begin[1]));
                    final double averageS2CRT = ((double) (end[3] - begin[3]) / (end[1] - begin[1]));

                    System.out.printf(
                            "[%s] Consume Count: %d TPS: %d Average(B2C) RT: %7.3f Average(S2C) RT: %7.3f MAX(B2C) RT: %d MAX(S2C) RT: %d\n",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end[0]),
                            end[1], consumeTps, averageB2CRT, averageS2CRT, end[4], end[5]);


                }
            }
            @Override
            public void run() {
                // Catching here stops an exception in one print from ending the Timer thread,
                // which would also stop the snapshot task.
                try {

                    this.printStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000, 1000);

    }


    /**
     * Builds the consumer, connects it, and attaches exactly one listener. It returns without
     * waiting for any message.
     */
    public void consume(final StatsBenchmarkConsumer statsBenchmark,String namesrv,String groupname,String topic, int threadCount, int sleepTime,long pullInterval, int consumerPushThresholdForQueue, boolean orderly,String authID,String authPWD,String clusterName,String tenantID){
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName",groupname);
        // The current time plus ten random characters keeps each started instance's name distinct.
        properties.setProperty("instanceName", Long.toString(System.currentTimeMillis())+Utils.getRandomString(10));
        properties.setProperty("namesrvAddr", namesrv);
        properties.setProperty("authId", authID);
        properties.setProperty("authPwd", authPWD);
        properties.setProperty("clusterName", clusterName);
        properties.setProperty("tenantID", tenantID);
        // Passes the enum's name as a string, asking a new group to start from the earliest
        // offset.
        properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
        properties.setProperty("consumeMessageBatchMaxSize", String.valueOf(32));
        // Setting min and max to the same value gives a consume pool of exactly threadCount
        // threads.
        properties.setProperty("consumeThreadMax", String.valueOf(threadCount));
        properties.setProperty("consumeThreadMin", String.valueOf(threadCount));
        properties.setProperty("pushThresholdForQueue", String.valueOf(consumerPushThresholdForQueue));
        properties.setProperty("pullInterval", String.valueOf(pullInterval));

        IMQPushConsumer consumer = CTGMQFactory.createPushConsumer(properties);

        // Stays -1 if connect throws, so a thrown error and a non-zero return both skip listening
        // below. The start message still prints either way.
        int connectResult = -1;
        try{
            connectResult = consumer.connect();
        }catch (MQException e){
            e.printStackTrace();
        }
        System.out.println("begin to consume.....");

        if(connectResult==0) {
            try {
                // orderly selects the per-queue listener. Otherwise messages arrive through the
                // topic listener, which counts and sleeps the same way.
                if(orderly == true){
                    consumer.listenQueue(topic, null, new ConsumerQueueListener() {
                        public ConsumerQueueStatus onMessage(List<MQResult> mqResultList) {
                            for (MQResult msg : mqResultList) {
                                statsBenchmark.getReceiveMessageTotalCount().incrementAndGet();
                                try {
                                    // The per-message sleep simulates work. An interrupt is only
                                    // printed, and the batch still returns SUCCESS.
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            return ConsumerQueueStatus.SUCCESS;
                        }
                    });
                }else{
                    consumer.listenTopic(topic, null, new ConsumerTopicListener() {
                        public ConsumerTopicStatus onMessage(List<MQResult> mqResultList) {
                            for (MQResult msg : mqResultList) {
                                statsBenchmark.getReceiveMessageTotalCount().incrementAndGet();
                                try {
                                    Thread.sleep(sleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            return ConsumerTopicStatus.CONSUME_SUCCESS;
                        }
                    });
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
