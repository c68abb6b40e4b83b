/*
 * Listens on one topic through a push consumer whose callback receives an ack handler with each
 * list of messages. For each message it prints the details, sleeps one second, then passes the
 * message to ackMessageRetry and increments countConsumer. The consumer is set for batch size 1,
 * one consume thread and a start from the first offset. The listener is registered only after
 * connect returns 0.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.IMQAckHandler;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQAckException;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQPushConsumerImpl;
import com.ctg.mq.api.listener.ConsumeListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OldPushTopicConsumerV2 {
    /**
     * Counts messages whose ackMessageRetry call returned without throwing.
     */
    private static AtomicInteger countConsumer = new AtomicInteger(0);

    public static void main(String[] args) throws MQException {
        // The constructor takes the name server address and the group name; the next line sets the
        // same address again.
        MQPushConsumerImpl consumer = new MQPushConsumerImpl("127.0.0.1:8876","testl1111");
        consumer.setNameSrvAddr("127.0.0.1:8876");
        consumer.setAuthID("admin123");
        consumer.setAuthPWD("<auth-password>");
        consumer.setTenantID("defaultMQTenantID");
        consumer.setClusterName("DefaultCluster");
        consumer.setConsumeFromWhere(MQConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.setBatchSize(1);
        consumer.setConsumeThreadMax(1);
        consumer.setConsumeThreadMin(1);
        consumer.setConsumeTimeoutInSec(3);
        consumer.setEnalbeCipher("false");
        int connect = consumer.connect();
        String topic = "topictest999";
        if(connect==0){
            consumer.listenTopic(topic, null, new ConsumeListener() {
                @Override
                public void onMessage(List<MQResult> msg, IMQAckHandler ackHandler) {
                    // Prints the size of the list handed to this callback.
                    System.out.println("本次消费："+msg.size()+"条消息");
                    for(MQResult m:msg){
                        System.out.println("messageid : " + m.getMessage().getMessageID() +"retryTimes:"+ m.getMessage().getReconsumeTimes() + ", messagekey:" + m.getMessage().getKey() + ", queueOffset:" + m.getMessage().getQueueOffset()+", queueID:"+m.getMessage().getQueueId());

                            try {
                               Thread.sleep(1000);
                                System.out.println("retryTimes="+m.getMessage().getReconsumeTimes());
                                // No branch acks a message as consumed: each message, on each
                                // delivery, goes through ackMessageRetry, and the printed
                                // retryTimes shows its reconsume count.
                                ackHandler.ackMessageRetry(m);

                                // Reached only when the sleep and ackMessageRetry both completed,
                                // so failed acks are not counted.
                                countConsumer.addAndGet(1);
                            } catch (MQAckException | InterruptedException e) {
                                // An MQAckException or an interrupt is printed, and the loop moves
                                // on to the next message without counting this one.
                                e.printStackTrace();
                            }
                    }
                }
            });
        }
    }
}
