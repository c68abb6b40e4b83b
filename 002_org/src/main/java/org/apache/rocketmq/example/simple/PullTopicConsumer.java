/*
 * Pulls a topic with a consumer built by createBDBPullConsumer and holds each message for a
 * configurable delay before printing and acknowledging it. Optional arguments give, in order, the
 * name server address, topic, group name, delay in milliseconds and cluster name. Reading starts
 * from the first offset. After connect returns 0 the loop polls without end; a failed poll sleeps
 * 5 seconds and then prints the exception.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQBDBPullConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;

public class PullTopicConsumer {
    private static AtomicInteger countConsumer = new AtomicInteger(0);

    public static void main(String[] args) throws MQException, InterruptedException {
        String namesrvAddr = (args.length >= 1) ? args[0] :"10.142.233.65:8222";
        String topic = (args.length >= 2) ? args[1] :"topictest661";
        String groupName = (args.length >= 3) ? args[2] :"crm_groupNamev2";
        // Milliseconds to spin before handling each message; the default of 0 still waits for the
        // clock to tick once, as traced at the loop below.
        int delay = (args.length >= 4) ? Integer.parseInt(args[3]) : 0;
        String clusterName = (args.length >= 5) ? args[4] : "ctgmq0612";

        Properties pro = new Properties();
        pro.setProperty("consumerGroupName",groupName);
        pro.setProperty("namesrvAddr",namesrvAddr);
        pro.setProperty("authId","admin");
        pro.setProperty("authPwd","<auth-password>");
        pro.setProperty("clusterName",clusterName);
        pro.setProperty("tenantID","defaultMQTenantID");
        pro.setProperty("ctg.mq.consumeTimeoutInSec","3");
        pro.setProperty("EnalbeCipher","false");
        pro.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
        IMQBDBPullConsumer consumer = CTGMQFactory.createBDBPullConsumer(pro);
        int connect = consumer.connect();
        if (connect == 0) {
            while (true) {
                try {
                    List<MQResult> poplist = consumer.consumeMessagesByTopic(topic, null,1, 3000);

                    if (poplist.size() > 0) {
                        for (MQResult m : poplist) {

                            // busy-wait for the configured delay before handling each message
                            long t1 = System.currentTimeMillis();
                            long t2 ;
                            // The loop runs while the elapsed time is at most delay. With delay 0
                            // it spins until the clock advances by at least 1 ms; with delay 100
                            // it spins until 101 ms have passed.
                            do{
                                t2 = System.currentTimeMillis();
                            }while(t2-t1<=delay);
                            System.out.println("messageid : " + m.getMessage().getMessageID()+",retryTimes :"+m.getMessage().getReconsumeTimes() + ", queueOffset:" + m.getMessage().getQueueOffset());
                            // The ack follows the print, once per message, after that message's
                            // delay has passed.
                            consumer.ackMessage(m, ConsumeStatus.CONSUME_SUCCESS);
                        }
                    }
                } catch (MQException e) {
                    // The sleep comes before the print, so the stack trace appears 5 seconds after
                    // the failure. An InterruptedException from this sleep leaves main, which
                    // declares it.
                    Thread.sleep(5000);
                    e.printStackTrace();

                }
            }

        }

    }
}
