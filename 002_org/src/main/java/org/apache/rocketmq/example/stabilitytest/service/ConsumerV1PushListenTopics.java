/*
 * Connects a single push consumer for a consumer group and builds a list of topic names numbered
 * from startPos. It hands both to one ConsumerV1PushToMultiTopicThread task, which subscribes the
 * consumer to every topic and counts messages in a shared StatsBenchmarkConsumer. If the connect
 * fails, test returns before any task or timer starts. Otherwise a daemon Timer samples the
 * counter each second into a ten-entry window and prints throughput and latency figures from it.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.exception.MQException;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.example.util.Utils;

public class ConsumerV1PushListenTopics{

    public static void main(String[] args) {
        ConsumerV1PushListenTopics consumerV1Push = new ConsumerV1PushListenTopics();
        consumerV1Push.test("203.0.113.34:9876", "stablilityGroupA", "MultiTopicGroup_3", 10 ,0,"admin", "YOUR_AUTH_PWD", "defaultMQBrokerCluster", "defaultMQTenantID");

    }

    public void test(String namesrv, String groupname,String topicGroup,int topicNum, int startPos,String authID,String authPWD,String clusterName,String tenantID){
        System.out.println(String.format("groupname %s topicGroup %s  topicNum %d",groupname,topicGroup,topicNum));
        StatsBenchmarkConsumer statsBenchmarkConsumer = new StatsBenchmarkConsumer();
        ExecutorService consumeThreadPool = Executors.newFixedThreadPool(topicNum);
        CountDownLatch countDownLatch = new CountDownLatch(topicNum);

        //创建消费者
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName",groupname);
        // The group name plus twenty random characters makes the instance name unique per run.
        properties.setProperty("instanceName", groupname+Utils.getRandomString(20));
        properties.setProperty("namesrvAddr", namesrv);
        properties.setProperty("authId", authID);
        properties.setProperty("authPwd", authPWD);
        properties.setProperty("clusterName", clusterName);
        properties.setProperty("tenantID", tenantID);
        properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());

        IMQPushConsumer consumer = CTGMQFactory.createPushConsumer(properties);

        // Left at -1 when connect throws, so a thrown error and a non-zero returned code both take
        // the early exit.
        int connectResult = -1;
        try{
            connectResult = consumer.connect();
        }catch (MQException e){
            e.printStackTrace();
        }
        if(connectResult != 0){
            System.out.println("init consumer error,exit.....code:"+connectResult);
            return;
        }
        List<String> topicNameList = new LinkedList<>();
        // Names run from startPos upward. With main's arguments they are MultiTopicGroup_3_0
        // through MultiTopicGroup_3_9.
        for(int j=0;j<topicNum;j++){
            topicNameList.add(topicGroup+"_"+(startPos+j));
        }
        // The task receives the consumer already connected above and subscribes it to the whole
        // list, rather than creating a consumer of its own.
        consumeThreadPool.execute(new ConsumerV1PushToMultiTopicThread(namesrv, groupname, topicNameList, countDownLatch, statsBenchmarkConsumer,consumer,authID,authPWD,clusterName,tenantID));


        final Timer timer = new Timer("BenchmarkTimerThread", true);
        //启动实时统计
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
                // Ten snapshots taken one second apart exist only from about 10000 ms, so the
                // first few runs after the 5000 ms start delay print nothing.
                if (snapshotList.size() >= 10) {
                    Long[] begin = snapshotList.getFirst();
                    Long[] end = snapshotList.getLast();
                    // Divides the count growth at index 1 by the time span at index 0, then scales
                    // to per second. For example, 2000 messages over 9000 ms give 222 TPS after
                    // the cast to long.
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
                // Catching keeps an exception from ending the Timer thread, which would also stop
                // the snapshot task.
                try {

                    this.printStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000, 1000);

    }


}
