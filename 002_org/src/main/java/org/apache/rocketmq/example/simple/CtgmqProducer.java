/*
 * Sends num messages of random text to one topic through a producer set up with setters instead of
 * Properties. The tags alternate: even indexes get TagA and odd ones get TagB. Each success prints
 * the message id, queue id and queue offset and is followed by a pause of delay ms; a send error
 * causes a pause three times as long. With the defaults it sends key_0 to key_999, and the 500
 * tagged TagA are the ones MessageFilterTestImpl lets through.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQProducerImpl;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.example.util.Utils;

public class CtgmqProducer {
    static   AtomicInteger count = new AtomicInteger();

    public static void main(String[] args) throws MQException ,InterruptedException {

        String namesrvAddr = args.length >= 1 ? args[0]  : "192.168.1.196:8411";
        String topic       = args.length >= 2 ? args[1]  : "mq_cpp_client_test";
        int  num           = args.length >= 3 ? Integer.parseInt(args[2]) : 1000;
         int size           = args.length >= 4 ? Integer.parseInt(args[3]) : 1;
         String tag         = args.length >= 5 ? args[4] :"";
         // The pause in milliseconds after each send, tripled after a failed one.
         int  delay         = args.length >= 6 ? Integer.parseInt(args[5]) : 1;
        // 创建producer
        MQProducerImpl producer = new MQProducerImpl();
        producer.setProducerGroup("CrmProducerGroup");
        producer.setNameSrvAddr(namesrvAddr);
        producer.setAuthID("admin");
        producer.setAuthPWD("your-auth-password");
        producer.setClusterName("ctgmq1");
        producer.setTenantID("2147483647");
        producer.setInstanceName("crmInstance");
        producer.setVipChannelEnabled("false");
        // 5242880 bytes is 5 MiB.
        producer.setMaxMessageSize(5242880);

        // 建立连接
        int connect = producer.connect();
        if (connect == 0) {
            System.out.println("start producer");
            long startWorkTime = System.currentTimeMillis();
            // 发送消息
            for (int i = 0; i < num; i++) {
                MQMessage message = new MQMessage(topic, "key_" + i, tag,Utils.getRandomString(1024 * size).getBytes());
                // This tag replaces the tag argument for every message, so i = 0 gets TagA and i =
                // 1 gets TagB.
                if(i%2 == 0)
                {
                    message.setTag("TagA") ;
                }else
                {
                    message.setTag("TagB") ;
                }
                try {
                    MQSendResult result = producer.send(message);
                    String content = "msgId:" + result.getMessageID() + " ,queueId:" + result.getMessageQueue().getQueueId()+ " ,queueOffset:" + result.getQueueOffset();
                    System.out.println(content);
                    // An interrupt during either sleep is not caught here; it leaves main, which
                    // ends the run before close is reached.
                    Thread.sleep(delay);
                } catch (MQException e) {
                    Thread.sleep(delay * 3);
                    e.printStackTrace();
                }
            }
            System.out.println("end send and producer cost " + (System.currentTimeMillis() - startWorkTime) + " ms");
        }

        // 关闭连接
        producer.close();
    }
}
