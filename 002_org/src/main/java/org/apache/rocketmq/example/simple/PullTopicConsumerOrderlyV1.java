/*
 * Polls a topic through consumeMessagesByQueue in an endless loop. It prints the batch size, then
 * each message's id and key, and acknowledges each message as consumed. Configuration goes through
 * a Properties object handed to the client factory, starting from the first offset. Polling starts
 * only if connect returns 0. Any MQException is printed and followed by a 3 second pause.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;

import java.util.List;
import java.util.Properties;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;

public class PullTopicConsumerOrderlyV1 {

    public static void main(String[] args) throws MQException, InterruptedException {
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName","PullTopicConsumerGroupv188");
        properties.setProperty("instanceName",Long.toString(System.currentTimeMillis()));
        properties.setProperty("namesrvAddr","10.142.233.65:8477");
        properties.setProperty("authId","admin");
        properties.setProperty("authPwd","<auth-password>");
        properties.setProperty("clusterName","devMQ");
        properties.setProperty("tenantID","defaultMQTenantID");
        properties.setProperty("ctg.mq.consumeTimeoutInSec","3");
        properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
        IMQPullConsumer consumer = CTGMQFactory.createPullConsumer(properties);

        int connect = consumer.connect();
        if (connect == 0) {
            while (true) {
                try {
                    // null is passed in the filter position, so no filter expression is given.
                    List<MQResult> poplist = consumer.consumeMessagesByQueue("topictest661", null,1, 3*1000);
                    if (poplist.size() > 0) {
                        // Prints how many messages this poll returned before they are handled.
                        System.out.println("本次消费："+poplist.size()+"条消息");
                        for(MQResult m:poplist){
                            System.out.println("messageid : " + m.getMessage().getMessageID()+ ", messagekey:" + m.getMessage().getKey());
                            consumer.ackMessage(m, ConsumeStatus.CONSUME_SUCCESS);
                            // A 2 second pause follows each ack, so a batch of 3 messages holds
                            // the loop for at least 6 seconds. An interrupt during this sleep
                            // leaves main, because only MQException is caught.
                            Thread.sleep(2*1000);
                        }
                    }

                } catch (MQException e) {
                    // The failure is printed and a 3 second sleep spaces the retries.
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
