/*
 * Subscribes an already connected push consumer to a whole list of topics with a single listener.
 * The listener adds one to the shared received-message counter for each message in a delivered
 * batch and always reports success. run keeps calling listenTopics until a call returns normally.
 * It counts the latch down on the way out whether it subscribes, is interrupted, or throws, so
 * anything waiting on the latch is released in every case.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.listener.ConsumerTopicListener;
import com.ctg.mq.api.listener.ConsumerTopicStatus;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/*
*
* 一个线程用同一个消费者 listen 所有topic
* */
class ConsumerV1PushToMultiTopicThread implements Runnable{

    String namesrv;
    String groupname;
    List<String> topicNameList;
    CountDownLatch countDownLatch;
    StatsBenchmarkConsumer statsBenchmark;
    IMQPushConsumer consumer;
    public static AtomicLong name = new AtomicLong(1);


    /**
     * The auth and cluster arguments are not stored. Connection settings come from the consumer
     * passed in, which the caller has already connected.
     */
    public ConsumerV1PushToMultiTopicThread(String namesrv, String groupname, List<String> topicNameList, CountDownLatch countDownLatch, StatsBenchmarkConsumer statsBenchmark,IMQPushConsumer consumer
            ,String authID,String authPWD,String clusterName,String tenantID){
        this.namesrv = namesrv;
        this.groupname = groupname;
        this.topicNameList = topicNameList;
        this.countDownLatch = countDownLatch;
        this.statsBenchmark = statsBenchmark;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        try {


            System.out.println("消费开始：");
            // The loop ends once the topics are listened to, and retries a failed listen a second
            // later; listening goes on in the consumer's own threads.
            while(true){
                try {
                    consumer.listenTopics(topicNameList, new ConsumerTopicListener() {
                        public ConsumerTopicStatus onMessage(List<MQResult> mqResultList) {
                            for (MQResult msg : mqResultList) {
                                // Counts each message with no simulated work, unlike the
                                // single-topic task.
                                statsBenchmark.getReceiveMessageTotalCount().incrementAndGet();
                            }
                            return ConsumerTopicStatus.CONSUME_SUCCESS;
                        }
                    });
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException interruptedException) {
                        // An interrupt during the one-second back-off ends the retry loop without
                        // subscribing. The finally block still counts the latch down.
                        break;
                    }
                }
            }

        } finally {
            this.countDownLatch.countDown();
        }
    }
}
