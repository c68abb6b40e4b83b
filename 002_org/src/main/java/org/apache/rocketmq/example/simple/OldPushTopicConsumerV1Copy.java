/*
 * Connects a consumer configured through setters, then reads the source file
 * MessageFilterTestImpl.java from the classpath. It then listens on a topic, passing a filter
 * class by its fully qualified name. The file is read after connect and whether or not the
 * connection succeeded; the listener is registered only when connect returned 0. The listener
 * prints each message's id, key, queue id, queue offset and reconsume count, and reports the whole
 * batch as consumed.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQConsumerImpl;
import com.ctg.mq.api.listener.ConsumerTopicListener;
import com.ctg.mq.api.listener.ConsumerTopicStatus;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.common.MixAll;

public class OldPushTopicConsumerV1Copy {

    static AtomicInteger count1 = new AtomicInteger(0);
    public static void main(String[] args) throws MQException {
        MQConsumerImpl consumer = new MQConsumerImpl();
        consumer.setConsumerGroup("OldPushTopicConsumerGroupv1g");
        consumer.setNameSrvAddr("127.0.0.1:8876");
        consumer.setInstanceName(System.currentTimeMillis()+"");
        consumer.setAuthID("admin");
        consumer.setAuthPWD("<auth-password>");
        consumer.setTenantID("defaultMQTenantID");
        consumer.setClusterName("DefaultCluster");
        consumer.setConsumeFromWhere(MQConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.setBatchSize(6);
        consumer.setConsumeThreadMax(1);
        consumer.setConsumeThreadMin(1);
        consumer.setConsumeTimeoutInSec(3);
        int connect = consumer.connect();

        // The resource is looked up through the current thread's context class loader, so it must
        // be on that loader's classpath.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // getResource returns null when MessageFilterTestImpl.java is not on the classpath, and
        // getFile then throws NullPointerException.
        File classFile = new File(classLoader.getResource("MessageFilterTestImpl.java").getFile());
        try {
            // An IOException from reading the file is printed and does not stop startup; the
            // listening step still runs.
            MixAll.file2String(classFile);
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (connect == 0) {
            // The second argument here is a fully qualified class name, not a tag expression.
            consumer.listenTopic("topictest991", "org.apache.rocketmq.example.filter.MessageFilterTestImpl", new ConsumerTopicListener() {
                @Override
                public ConsumerTopicStatus onMessage(List<MQResult> msg) {
                    for (MQResult m:msg){
                        System.out.println("messageid : " + m.getMessage().getMessageID() + ", messagekey:" + m.getMessage().getKey() + ", queueID:" + m.getMessage().getQueueId()+ ", queueOffset:" + m.getMessage().getQueueOffset()+ " ," + m.getMessage().getReconsumeTimes());

                    }

                    // Every batch is reported as consumed; there is no path that returns another
                    // status.
                    return ConsumerTopicStatus.CONSUME_SUCCESS;
                }
            });
    }
    }
}
