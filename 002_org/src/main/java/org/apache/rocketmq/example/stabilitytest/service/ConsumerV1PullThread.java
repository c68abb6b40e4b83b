/*
 * A worker used by ConsumerV1Pull. It pulls batches of 32 from one topic through a consumer shared
 * with the other workers, by queue when orderly is set and by topic otherwise. It acknowledges
 * each message as successful and increments the shared receive counter. Both branches stop at the
 * first empty batch. The finally block counts the shared latch down once, which lets
 * releaseWhenDrained know when all workers are done.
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
class ConsumerV1PullThread implements Runnable {
    String namesrv;
    String groupname;
    String topic;
    CountDownLatch countDownLatch;
    StatsBenchmarkConsumer statsBenchmark;
    IMQPullConsumer consumer;
    boolean orderly;
    String authID;
    String authPWD;
    String clusterName;
    String tenantID;

    public static AtomicLong name = new AtomicLong(1);

    public ConsumerV1PullThread(String namesrv, String groupname, String topic,
                                CountDownLatch countDownLatch, StatsBenchmarkConsumer statsBenchmark,
                                IMQPullConsumer consumer, boolean orderly, String authID, String authPWD, String clusterName,String tenantID) {
        this.namesrv = namesrv;
        this.groupname = groupname;
        this.topic = topic;
        this.countDownLatch = countDownLatch;
        this.statsBenchmark = statsBenchmark;
        this.consumer = consumer;
        this.orderly = orderly;
    }

    @Override
    public void run() {
        try {

            while (true) {
                try {
                    List<MQResult> mqResultList;
                    if (orderly) {
                        // The batch size is fixed at 32 here, whereas ConsumerThread takes its
                        // batch size from pullSize.
                        mqResultList = consumer.consumeMessagesByQueue(this.topic, null, 32, 30 * 1000);
                        if (mqResultList.size() > 0) {
                            for (MQResult ret : mqResultList) {
                                consumer.ackMessage(ret, ConsumeStatus.CONSUME_SUCCESS);
                                this.statsBenchmark.getReceiveMessageTotalCount().incrementAndGet();
                            }
                        } else {
                            // The break is inside the inner try, but it still leaves the outer
                            // while loop, so control passes to the finally block.
                            break;
                        }
                    } else {
                        mqResultList = consumer.consumeMessagesByTopic(this.topic, null, 32, 30 * 1000);
                        if (mqResultList.size() <= 0) {
                            break;
                        }
                        for (MQResult ret : mqResultList) {
                            consumer.ackMessage(ret, ConsumeStatus.CONSUME_SUCCESS);
                            this.statsBenchmark.getReceiveMessageTotalCount().incrementAndGet();
                        }
                    }
                } catch (Exception e) {
                    // An exception from a pull or an acknowledgement is printed and the loop pulls
                    // again, so only an empty batch ends the worker.
                    e.printStackTrace();
                }
            }
        } finally {
            // Counting down in finally releases the waiting caller however the loop ends.
            this.countDownLatch.countDown();
        }
    }

}
