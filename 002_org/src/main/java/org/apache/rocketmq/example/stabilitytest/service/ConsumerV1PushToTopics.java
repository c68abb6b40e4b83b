/*
 * Starts many single-topic consumers and reports their combined rate. For each of three group
 * names, test submits one ConsumerV1PushToSingleTopicThread per topic to a fixed pool, and all of
 * these tasks feed one StatsBenchmarkConsumer. A daemon Timer then samples that shared counter
 * each second into a ten-entry window and prints throughput and latency over it. The printed count
 * is therefore the sum across all groups and topics.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConsumerV1PushToTopics{

    public static void main(String[] args) {
        ConsumerV1PushToTopics consumerV1Push = new ConsumerV1PushToTopics();
        consumerV1Push.test("203.0.113.34:9876", "stablilityGroupA", "MultiTopicGroup_3", 10 ,0,"admin", "YOUR_AUTH_PWD", "defaultMQBrokerCluster", "defaultMQTenantID");

    }

    public void test(String namesrv, String groupname,String topicGroup,int topicNum, int startPos,String authID,String authPWD,String clusterName,String tenantID){
        System.out.println(String.format("groupname %s topicGroup %s  topicNum %d",groupname,topicGroup,topicNum));
        StatsBenchmarkConsumer statsBenchmarkConsumer = new StatsBenchmarkConsumer();
        // The pool has topicNum threads for 3 × topicNum tasks, so the extra tasks wait in the
        // pool's queue until a thread finishes a run.
        ExecutorService consumeThreadPool = Executors.newFixedThreadPool(topicNum);
        CountDownLatch countDownLatch = new CountDownLatch(topicNum);


        // three consumer groups, each with one consumer per topic
        for (int j= 0; j < 3; j++) {
            // Groups are named groupname_0 to groupname_2, and each task appends further random
            // characters to the name before using it.
            String consumerGroupName = groupname + "_" + j;
            for(int i=0; i < topicNum; i++) {
                // Topic names run from startPos upward. main's arguments give MultiTopicGroup_3_0
                // through MultiTopicGroup_3_9, and each topic is consumed once per group.
                consumeThreadPool.execute(new ConsumerV1PushToSingleTopicThread(namesrv, consumerGroupName, topicGroup+"_"+(startPos+i), countDownLatch, statsBenchmarkConsumer,authID,authPWD,clusterName,tenantID
                ));
            }

        }


        final Timer timer = new Timer("BenchmarkTimerThread", true);

        // Both timer tasks run on the Timer's single thread, so the list is never touched
        // concurrently.
        LinkedList<Long[]> snapshotList = new LinkedList<Long[]>();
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
                if (snapshotList.size() >= 10) {
                    Long[] begin = snapshotList.getFirst();
                    Long[] end = snapshotList.getLast();

                    // For example, a count that rises by 27000 across a 9000 ms window gives 3000
                    // TPS.
                    final long consumeTps =
                            (long) (((double) (end[1] - begin[1]) / (end[0] - begin[0])) * 1000L);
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
                // Catching keeps one failed print from ending the Timer thread, which would stop
                // sampling as well.
                try {

                    this.printStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000, 1000);

    }


}
