/*
 * Registers a listener for one topic on a consumer configured through setters; the library calls
 * onMessage with lists of messages. For each message the listener prints the id, key, queue id,
 * queue offset and reconsume count. The listener is registered only when connect returns 0, and
 * main returns right after registering, so any further delivery depends on the library's own
 * threads.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQConsumerImpl;
import com.ctg.mq.api.listener.ConsumerTopicListener;
import com.ctg.mq.api.listener.ConsumerTopicStatus;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OldPushTopicConsumerV1 {

    static AtomicInteger count1 = new AtomicInteger(0);

    public static void main(String[] args) throws MQException {
        MQConsumerImpl consumer = new MQConsumerImpl();
        consumer.setConsumerGroup("OldPushTopicConsumerGroupv11g");
        consumer.setNameSrvAddr("10.142.233.65:8477");
        consumer.setInstanceName(System.currentTimeMillis()+"");
        consumer.setAuthID("admin");
        consumer.setAuthPWD("<auth-password>");
        consumer.setTenantID("defaultMQTenantID");
        consumer.setClusterName("devMQ");
        consumer.setConsumeFromWhere(MQConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.setBatchSize(6);
        consumer.setConsumeThreadMax(1);
        consumer.setConsumeThreadMin(1);
        consumer.setConsumeTimeoutInSec(3);
        int connect = consumer.connect();
        if (connect == 0) {
            // null is passed as the filter argument, so the listener is registered without a
            // filter expression.
            consumer.listenTopic("testbugTopic1", null, new ConsumerTopicListener() {
                @Override
                public ConsumerTopicStatus onMessage(List<MQResult> msg) {
                    for (MQResult m:msg){
                        System.out.println("messageid : " + m.getMessage().getMessageID() + ", messagekey:" + m.getMessage().getKey() + ", queueID:" + m.getMessage().getQueueId()+ ", queueOffset:" + m.getMessage().getQueueOffset()+ " ," + m.getMessage().getReconsumeTimes());

                    }

                    // The batch is reported as consumed whatever it held; no path returns another
                    // status.
                    return ConsumerTopicStatus.CONSUME_SUCCESS;
                }
            });
    }
    }
}
