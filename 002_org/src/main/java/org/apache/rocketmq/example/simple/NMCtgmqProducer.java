/*
 * Sends num random-text messages synchronously to one topic, with keys starting at key_0 and the
 * tag argument used as given for every message. After each success it prints the message id, queue
 * id and queue offset, then pauses for delay ms; after a send error it pauses for three times
 * delay. The producer is set up with setters and connected, is used only when connect returns
 * zero, and is closed afterwards.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQProducerImpl;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.example.util.Utils;

public class NMCtgmqProducer {
    static   AtomicInteger count = new AtomicInteger();

    public static void main(String[] args) throws MQException ,InterruptedException {

        String namesrvAddr = args.length >= 1 ? args[0]  : "10.142.233.65:8222";
        String topic       = args.length >= 2 ? args[1]  : "topictest661";
        int  num           = args.length >= 3 ? Integer.parseInt(args[2]) : 1000;
         int size           = args.length >= 4 ? Integer.parseInt(args[3]) : 1;
         String tag         = args.length >= 5 ? args[4] :"";
         // The pause in milliseconds, tripled after a failed send.
         int  delay         = args.length >= 6 ? Integer.parseInt(args[5]) : 1;
        //创建producer
        MQProducerImpl producer = new MQProducerImpl();
        producer.setProducerGroup("CrmProducerGroup");
        producer.setNameSrvAddr(namesrvAddr);
        producer.setAuthID("admin");
        producer.setAuthPWD("your-auth-password");
        producer.setTenantID("defaultMQTenantID");
        producer.setClusterName("ctgmq0612");
        producer.setInstanceName("crmInstance");
        producer.setVipChannelEnabled("false");
        // 5242880 bytes is 5 MiB.
        producer.setMaxMessageSize(5242880);

        //建立连接
        int connect = producer.connect();
        if (connect == 0) {
            System.out.println("start producer");
            long startWorkTime = System.currentTimeMillis();
            //发送消息
            for (int i = 0; i < num; i++) {
                // Keys are zero-based, so num 3 sends key_0 to key_2; the body is 1024 × size
                // random characters.
                MQMessage message = new MQMessage(topic, "key_" + i, tag,Utils.getRandomString(1024 * size).getBytes());
                try {
                    MQSendResult result = producer.send(message);
                    String content = "msgId:" + result.getMessageID() + " ,queueId:" + result.getMessageQueue().getQueueId()+ " ,queueOffset:" + result.getQueueOffset();
                    System.out.println(content);
                    Thread.sleep(delay);
                } catch (MQException e) {
                    // An interrupt during either sleep leaves main, because only MQException is
                    // caught here, which ends the run before close.
                    Thread.sleep(delay * 3);
                    e.printStackTrace();
                }
            }
            System.out.println("end send and producer cost " + (System.currentTimeMillis() - startWorkTime) + " ms");
        }
        //关闭连接
        producer.close();
    }
}
