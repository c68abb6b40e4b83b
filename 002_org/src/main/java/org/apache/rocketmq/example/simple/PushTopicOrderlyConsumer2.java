/*
 * Starts an orderly queue consumer with a fixed configuration and acknowledges messages one by one
 * through the handler passed to the listener. The Properties object carries the group, server,
 * account, cluster, tenant, a batch size of 32, a 3-second consume timeout, orderly consumption,
 * one thread and the EnalbeCipher flag. The factory builds the consumer from it, and listenQueue
 * is called only when connect returns 0. This onMessage returns nothing, so each message's outcome
 * is signalled only by its own ackMessage call.
 */
package org.apache.rocketmq.example.simple;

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
 * push模式
 *
 */
public class PushTopicOrderlyConsumer2 {

    public static void main(String[] args) throws MQException {
        Properties properties = new Properties();
        //NOTE:just for test
        properties.setProperty("consumerGroupName", "testGroupv2");
        properties.setProperty("namesrvAddr","127.0.0.1:8876");
        properties.setProperty("authId", "admin");
        properties.setProperty("authPwd", "e10adc3949ba59abbe56e057f20f883e");

        properties.setProperty("clusterName", "defaultMQBrokerCluster");
        properties.setProperty("tenantID", "defaultMQTenantID");
        properties.setProperty("consumeMessageBatchMaxSize", String.valueOf(32));
        properties.setProperty("ctg.mq.consumeTimeoutInSec", String.valueOf(3));
        properties.setProperty("consumeOrderly", "true");
        properties.setProperty("consumeThreadMin", "1");
        properties.setProperty("consumeThreadMax", "1");
        properties.setProperty("EnalbeCipher", "true");//加密

        IMQBDBPushConsumer consumer = CTGMQFactory.createBDBPushConsumer(properties);
        String topic = "TopicTest2";
        int connectResult = consumer.connect();

        if(connectResult == 0){
            consumer.listenQueue(topic, null, new ConsumeListener() {
                public void onMessage(List<MQResult> message, IMQAckHandler ackHandler) {
                    for(MQResult msg: message){
                        System.out.println("messageid : "+msg.getMessage().getMessageID()+", messagekey:"+ msg.getMessage().getKey()+", messageTag:"+ msg.getMessage().getTag()+", queueID:"+ msg.getMessage().getQueueId());
                        try {
                            // Each message is held 10 seconds before its ack, longer than the
                            // 3-second timeout value set above, so a full batch of 32 takes about
                            // 320 seconds.
                            Thread.sleep(10000);
                        } catch (InterruptedException e1) {
                            // An interrupt is only printed; the ack below still runs.
                            e1.printStackTrace();
                        }
                        try {
                            ackHandler.ackMessage(msg);
                        } catch (MQAckException e) {
                            // A failed ack is printed and the loop moves on to the next message.
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

}
