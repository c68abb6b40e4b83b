/*
 * Runs a pull consumer that reads a topic from its first stored offset and acknowledges each
 * message as consumed right after printing its id and key. Settings go into a Properties object
 * that the client factory turns into the consumer. The endless poll loop starts only if connect
 * returns 0; any other result lets main return at once. A failed poll is printed and followed by a
 * 3 second pause before the next try.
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

public class NMPullTopicConsumer2OrderlyV1 {

    public static void main(String[] args) throws MQException, InterruptedException {
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName","PullTopicConsumerGroup666");
        // The current time in milliseconds serves as the instance name, so runs started in
        // different milliseconds get different names.
        properties.setProperty("instanceName",Long.toString(System.currentTimeMillis()));
        properties.setProperty("namesrvAddr","127.0.0.1:8876");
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
                    // null is passed in the filter position, so no filter expression is given for
                    // this topic.
                    List<MQResult> poplist = consumer.consumeMessagesByTopic("topictest666", null,1, 3000);
                    if (poplist.size() > 0) {
                        for (MQResult m : poplist) {
                            System.out.println("messageid : " + m.getMessage().getMessageID()+ ", messagekey:" + m.getMessage().getKey());
                            // Each ack is sent inside the loop right after that message's print,
                            // one message at a time.
                            consumer.ackMessage(m, ConsumeStatus.CONSUME_SUCCESS);
                        }
                    }

                } catch (MQException e) {
                    // Pausing 3 seconds after a failure keeps a failing connection from being
                    // polled in a tight loop.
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
