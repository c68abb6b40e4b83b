/*
 * Runs a push-consumer load test on one BDB push consumer, built from ConsumerV2Pull's shared
 * settings plus a fixed consume-thread count. After a successful connect it registers a listener
 * that acknowledges each delivered message and counts it in the shared StatsBenchmarkConsumer.
 * Only once listening has started does it launch ConsumerV2Pull.StatsPrinter. A failed connect or
 * listen call returns early, and nothing is printed on a schedule.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQAckHandler;
import com.ctg.mq.api.IMQBDBPushConsumer;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQAckException;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumeListener;

import java.util.List;
import java.util.Properties;

/**
 * Load test of the BDB push consumer: orderly listens by queue, otherwise by topic; every message
 * is acknowledged through the ack handler and counted, and the count is printed once a second.
 */
public class ConsumerV2Push {

    public void test(String namesrv, String groupname, String topic, int threadCount, boolean orderly,
                     String authID, String authPWD, String clusterName, String tenantID) {
        System.out.println(String.format("groupname %s topic %s threadCount %d orderly %s", groupname, topic, threadCount, orderly));
        final StatsBenchmarkConsumer statsBenchmarkConsumer = new StatsBenchmarkConsumer();
        Properties properties = ConsumerV2Pull.consumerProperties(namesrv, groupname, authID, authPWD, clusterName, tenantID);
        // Min and max are both threadCount, so the consume pool neither grows nor shrinks.
        properties.setProperty("consumeThreadMin", String.valueOf(threadCount));
        properties.setProperty("consumeThreadMax", String.valueOf(threadCount));
        IMQBDBPushConsumer consumer = CTGMQFactory.createBDBPushConsumer(properties);
        // -1 makes a connect that throws take the same exit as a non-zero code.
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
        ConsumeListener listener = new ConsumeListener() {
            @Override
            public void onMessage(List<MQResult> mqResultList, IMQAckHandler ackHandler) {
                for (MQResult msg : mqResultList) {
                    try {
                        // The ack comes first, and a message whose ack throws is skipped by the
                        // increment, so the count holds acknowledged messages only.
                        ackHandler.ackMessage(msg);
                        statsBenchmarkConsumer.getReceiveMessageTotalCount().incrementAndGet();
                    } catch (MQAckException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        try {
            // orderly picks per-queue listening; both calls take the same listener, so the
            // counting is the same either way.
            if (orderly) {
                consumer.listenQueue(topic, null, listener);
            } else {
                consumer.listenTopic(topic, null, listener);
            }
        } catch (MQException e) {
            e.printStackTrace();
            return;
        }
        ConsumerV2Pull.StatsPrinter.start(statsBenchmarkConsumer);
    }
}
