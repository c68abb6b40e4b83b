/*
 * A worker that consumes one topic in a loop through a consumer shared with other workers. Each
 * pass pulls up to pullSize messages, by queue when orderly is set and by topic otherwise, then
 * acknowledges each message as successful and increments the shared receive counter. The loop ends
 * at the first empty batch. The finally block then counts the shared latch down once, so a caller
 * awaiting the latch knows when every worker has drained.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.IMQBDBPullConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 消费
 *
 */
class ConsumerThread implements Runnable {
    String namesrv;
    String groupname;
    String topic;
    CountDownLatch countDownLatch;
    StatsBenchmarkConsumer statsBenchmark;
    int threadCount = 1;
    IMQBDBPullConsumer consumer;
    Boolean orderly;
    /**
     * The default of 1 is replaced only when the constructor receives a non-null pullSize.
     */
    int pullSize = 1;

    public ConsumerThread(String namesrv, String groupname, String topic,
                          int threadCount, CountDownLatch countDownLatch, StatsBenchmarkConsumer statsBenchmark,
                          IMQBDBPullConsumer consumer, boolean orderly, Integer pullSize,
                          String authID, String authPWD, String clusterName , String tenantID) {
        this.namesrv = namesrv;
        this.groupname = groupname;
        this.topic = topic;
        this.countDownLatch = countDownLatch;
        this.statsBenchmark = statsBenchmark;
        this.threadCount = threadCount;
        this.consumer = consumer;
        this.orderly = orderly;
        if (pullSize != null) {
            this.pullSize = pullSize;
        }
    }

    @Override
    public void run() {
        try {

            while (true) {
                try {
                    List<MQResult> mqResultList;

                    // orderly is boxed, but the constructor assigns it from a primitive boolean,
                    // so unboxing here cannot meet null.
                    if (orderly) {//顺序
                        // Both pull calls pass null as the second argument and 30 * 1000, which is
                        // 30000, as the timeout argument.
                        mqResultList = consumer.consumeMessagesByQueue(this.topic, null, pullSize, 30 * 1000);
                    } else {
                        mqResultList = consumer.consumeMessagesByTopic(this.topic, null, pullSize, 30 * 1000);
                    }
                    // An empty batch is the only normal exit from the loop.
                    if (mqResultList.size() <= 0) {
                        break;
                    }

                    for (MQResult ret : mqResultList) {
                        consumer.ackMessage(ret, ConsumeStatus.CONSUME_SUCCESS);
                        this.statsBenchmark.getReceiveMessageTotalCount().incrementAndGet();
                    }
                } catch (Exception e) {
                    // An exception from a pull or an acknowledgement is printed and the loop pulls
                    // again, so failures do not stop the worker.
                    e.printStackTrace();
                }
            }
        } finally {
            // Counting down in finally means the latch is released even when something not caught
            // above, such as an Error, ends the run.
            this.countDownLatch.countDown();
        }
    }

}
