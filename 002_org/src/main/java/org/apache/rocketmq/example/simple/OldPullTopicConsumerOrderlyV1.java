/*
 * Drives a setter-configured consumer through an endless loop that makes two reads on each pass: a
 * topic poll filtered with the tag TagB, then a read of sent-back messages. Every message returned
 * by either read is acknowledged as consumed. The consumer is set to start from the first offset,
 * with batch size 6 and one consume thread. Polling starts only if connect returns 0. An
 * MQException from any call skips the rest of that pass and is followed by a 3 second pause.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQConsumerImpl;

import java.util.List;

import org.apache.rocketmq.client.exception.MQClientException;

public class OldPullTopicConsumerOrderlyV1 {

    public static void main(String[] args) throws MQException, InterruptedException, MQClientException {
        MQConsumerImpl consumer = new MQConsumerImpl();
        consumer.setConsumerGroup("testbugGroupA553");
        consumer.setNameSrvAddr("127.0.0.1:8876");
        consumer.setInstanceName(System.currentTimeMillis()+"");
        consumer.setAuthID("admin");
        consumer.setAuthPWD("<auth-password>");
        consumer.setTenantID("defaultMQTenantID");
        consumer.setClusterName("DefaultCluster");
        consumer.setConsumeFromWhere(MQConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.setBatchSize(6);
        // Max and min are both 1, so the consume pool is pinned at a single thread.
        consumer.setConsumeThreadMax(1);
        consumer.setConsumeThreadMin(1);
        consumer.setConsumeTimeoutInSec(3);
        int connect = consumer.connect();

        if (connect == 0) {
            while (true) {
                try {
                    // TagB is passed as the second argument, so only that tag is requested from
                    // TopicFilter7.
                    List<MQResult> poplist = consumer.consumeMessagesByTopic("TopicFilter7","TagB",1, 3000);
                    if (poplist.size() > 0) {
                        // Prints how many messages this poll returned before handling them.
                        System.out.println("本次消费：" + poplist.size() + "条消息");
                        for (MQResult m : poplist) {
                            System.out.println("date="+System.currentTimeMillis()+" ,retryTimes="+m.getMessage().getReconsumeTimes());
                            System.out.println("1messageid : " + m.getMessage().getMessageID() + ", messagetag:" + m.getMessage().getTag() + ", messagekey:" + m.getMessage().getKey() + ", messageOffset:" + m.getMessage().getQueueOffset());
                            consumer.ackMessage(m, ConsumeStatus.CONSUME_SUCCESS);
                            // A 2 ms pause follows each ack, so a batch of 6 adds at least 12 ms
                            // before the sent-back read.
                            Thread.sleep(2);
                        }
                    }

                   // This read runs on every pass, even when the topic poll returned nothing, so
                   // sent-back messages are drained independently of new ones.
                   List<MQResult> retryMsg =  consumer.consumeSendBackMessage(1);
                    for (int i = 0; i < retryMsg.size(); i++) {
                        // Null entries in the returned list are skipped instead of being
                        // dereferenced.
                        if(retryMsg.get(i)!=null) {
                            System.out.println(retryMsg.get(i).getMessage().getMessageID() + "___" + retryMsg.get(i).getMessage().getReconsumeTimes());
                            consumer.ackMessage(retryMsg.get(i), ConsumeStatus.CONSUME_SUCCESS);
                        }
                    }
                } catch (MQException e) {
                    // The failure is printed, then the thread sleeps 3 seconds before the next
                    // pass starts over with the topic poll.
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
