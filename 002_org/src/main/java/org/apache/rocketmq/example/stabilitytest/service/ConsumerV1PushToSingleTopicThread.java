/*
 * Runs one push consumer for one topic. Each run builds its own Properties, connects, and
 * subscribes a listener that counts every message into the shared StatsBenchmarkConsumer after a 2
 * ms pause. The consumer is created and connected inside run, so the values given to the
 * constructor take effect only when the task executes. The latch is counted down in every outcome,
 * including a failed connect.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumerTopicListener;
import com.ctg.mq.api.listener.ConsumerTopicStatus;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.example.util.Utils;

/*
*
* 每个topic 启动一个消息者线程
* */
class ConsumerV1PushToSingleTopicThread implements Runnable{

    String namesrv;
    String groupname;
    String topic;
    CountDownLatch countDownLatch;
    StatsBenchmarkConsumer statsBenchmark;
    IMQPushConsumer consumer;
    String authID;
    String authPWD;
    String clusterName;
    String tenantID;
    public static AtomicLong name = new AtomicLong(1);


    public ConsumerV1PushToSingleTopicThread(String namesrv, String groupname, String topic, CountDownLatch countDownLatch, StatsBenchmarkConsumer statsBenchmark
            ,String authID,String authPWD,String clusterName,String tenantID){
        this.namesrv = namesrv;
        this.groupname = groupname;
        this.topic = topic;
        this.countDownLatch = countDownLatch;
        this.statsBenchmark = statsBenchmark;
        this.authID = authID;
        this.authPWD = authPWD;
        this.clusterName = clusterName;
        this.tenantID = tenantID;
    }

    @Override
    public void run() {
        try {

            Properties properties = new Properties();
            // Twenty random characters are appended, so every task joins a group of its own even
            // when callers pass the same name.
            properties.setProperty("consumerGroupName",groupname+Utils.getRandomString(20));
            // Thirty random characters after the group name keep instance names distinct across
            // tasks.
            String instanceName=groupname+Utils.getRandomString(30);
            properties.setProperty("instanceName",instanceName);
            properties.setProperty("namesrvAddr", namesrv);
            properties.setProperty("authId", authID);
            properties.setProperty("authPwd", authPWD);
            properties.setProperty("clusterName", clusterName);
            properties.setProperty("tenantID", tenantID);
            // Batch size 1, one consume thread and a per-queue threshold of 100 give one message
            // per callback on a single consume thread.
            properties.setProperty("consumeMessageBatchMaxSize", String.valueOf(1));
            properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
            properties.setProperty("consumeThreadMax", String.valueOf(1));
            properties.setProperty("consumeThreadMin", String.valueOf(1));
            properties.setProperty("pushThresholdForQueue", String.valueOf(100));

            IMQPushConsumer consumer = CTGMQFactory.createPushConsumer(properties);
            // Stays -1 when connect throws, so both kinds of failure print the code and return.
            // The finally block still counts the latch down.
            int connectResult = -1;
            try {
                connectResult = consumer.connect();
            } catch (MQException e) {
                e.printStackTrace();
            }
            if (connectResult != 0) {
                System.out.println("init consumer error,exit.....code:" + connectResult);
                return;
            }

            System.out.println("启动消费组："+groupname+" ;消费者:"+instanceName);
            System.out.println("消费："+topic);
            try {
                consumer.listenTopic(topic, null, new ConsumerTopicListener() {
                    public ConsumerTopicStatus onMessage(List<MQResult> mqResultList) {
                        for (MQResult msg : mqResultList) {
                            statsBenchmark.getReceiveMessageTotalCount().incrementAndGet();
                            try {
                                // With one thread and one message per batch, this fixed 2 ms pause
                                // limits each consumer to at most about 500 messages a second.
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Returned even after an interrupt, so an interrupted pause does not
                        // change the batch result.
                        return ConsumerTopicStatus.CONSUME_SUCCESS;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Counting down in finally covers the early return after a failed connect as well as
            // any thrown exception.
            this.countDownLatch.countDown();
        }
    }
}
