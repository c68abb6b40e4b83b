/*
 * A worker that consumes a single topic through a pull consumer shared with the other topic
 * workers. It prints the topic it serves, then repeatedly pulls, acknowledges each message as
 * successful and increments the shared receive counter. It stops at the first empty pull. Its
 * finally block counts the shared latch down once, which ConsumerV1PullFromTopics waits on through
 * ConsumerV1Pull.releaseWhenDrained.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 消费
 *
 */
class ConsumerV1PullFromSingleTopicThread implements Runnable {
    String namesrv;
    String groupname;
    String topic;
    CountDownLatch countDownLatch;
    StatsBenchmarkConsumer statsBenchmark;
    IMQPullConsumer consumer;
    String authID ;
    String authPWD ;
    String clusterName ;
    String tenantID ;

    public static AtomicLong name = new AtomicLong(1);

    public ConsumerV1PullFromSingleTopicThread(String namesrv, String groupname, String topic,
                                               CountDownLatch countDownLatch, StatsBenchmarkConsumer statsBenchmark,
                                               IMQPullConsumer consumer, String authID, String authPWD,
                                               String clusterName , String tenantID) {
        this.namesrv = namesrv;
        this.groupname = groupname;
        this.topic = topic;
        this.countDownLatch = countDownLatch;
        this.statsBenchmark = statsBenchmark;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        try {
            System.out.println("消费：" + topic);

            while (true) {
                try {
                    // Each pull asks for a batch of 1 and passes 30 * 1000 as the timeout
                    // argument, so draining a topic takes one call per returned batch.
                    List<MQResult> msgList =
                            this.consumer.consumeMessagesByTopic(topic, null, 1, 30 * 1000);
                    // An empty batch is the only normal exit. The message total still accumulates
                    // across all topic workers in the shared statistics object.
                    if (msgList.size() <= 0) {
                        break;
                    }
                    for (MQResult ret : msgList) {
                        consumer.ackMessage(ret, ConsumeStatus.CONSUME_SUCCESS);
                        this.statsBenchmark.getReceiveMessageTotalCount().incrementAndGet();
                    }

                } catch (Exception e) {
                    // An exception is printed and the worker pulls again rather than giving up on
                    // the topic.
                    e.printStackTrace();
                }
            }
        } finally {
            // The countdown is in finally, so the waiting caller is released even if the loop ends
            // through something not caught above.
            this.countDownLatch.countDown();
        }
    }

}
