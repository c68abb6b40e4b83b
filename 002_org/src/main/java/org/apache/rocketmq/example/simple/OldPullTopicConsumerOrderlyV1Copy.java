/*
 * Polls one topic in an endless loop. For each message it prints the reconsume count, tag, key and
 * queue offset, then acknowledges the message as consumed. The consumer is configured through
 * setters to start from the first offset, with batch size 6, one consume thread and a 3 second
 * consume timeout. Polling starts only if connect returns 0; any other result ends main. A poll
 * failure is printed and followed by a 3 second pause.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQConsumerImpl;

import java.util.List;

public class OldPullTopicConsumerOrderlyV1Copy {

    public static void main(String[] args) throws MQException, InterruptedException {
        MQConsumerImpl consumer = new MQConsumerImpl();
        consumer.setConsumerGroup("testbugGroupA11");
        consumer.setInstanceName(System.currentTimeMillis()+"");
        consumer.setNameSrvAddr("10.142.233.65:8477");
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
            while (true) {
                try {
                    // null is passed where a tag filter string could go, so the poll names no tag.
                    List<MQResult> poplist = consumer.consumeMessagesByTopic("testbugTopic",null,1, 3000);
                    if (poplist.size() > 0) {
                        System.out.println("本次消费：" + poplist.size() + "条消息");
                        for (MQResult m : poplist) {
                            System.out.println("date="+System.currentTimeMillis()+" ,retryTimes="+m.getMessage().getReconsumeTimes());
                            System.out.println("1messageid : " + m.getMessage().getMessageID() + ", messagetag:" + m.getMessage().getTag() + ", messagekey:" + m.getMessage().getKey() + ", messageOffset:" + m.getMessage().getQueueOffset());
                            consumer.ackMessage(m, ConsumeStatus.CONSUME_SUCCESS);
                            // A 200 ms pause after each ack means a batch of n messages holds the
                            // loop for at least n times 200 ms. For example, 6 messages take at
                            // least 1.2 s before the next poll.
                            Thread.sleep(200);
                        }
                    }

                } catch (MQException e) {
                    // The failure is printed and a 3 second sleep spaces out the retries.
                    e.printStackTrace();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException interruptedException) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }
}
