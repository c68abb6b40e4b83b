/*
 * Starts a consumer, then a producer, both on the same topic with the same credentials, sends
 * three messages, and waits until the listener has seen all three or 60 seconds pass. Command-line
 * arguments override the address, app id, secret and topic in that order, and any argument left
 * out takes a local default. The consumer starts first so that it is subscribed before anything is
 * sent. At the end both clients are shut down, producer first.
 */
package com.huawei.it.eip.ump.client.example;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.huawei.it.eip.ump.client.consumer.ConsumeStatus;
import com.huawei.it.eip.ump.client.consumer.Consumer;
import com.huawei.it.eip.ump.client.producer.Producer;
import com.huawei.it.eip.ump.common.message.Message;

/**
 * 示例：一个生产者和一个消费者收发同一主题的三条消息：小消息、带分组 ID 的消息，以及超过
 * maxMessageSize 的大消息（上传到文件服务，消费时再下载）。
 * 参数：umpNamesrvUrls appId appSecret [topic]
 */
public class ClientExample {
    public static void main(String[] args) throws Exception {
        String umpNamesrvUrls = args.length > 0 ? args[0] : "127.0.0.1:9877";
        String appId = args.length > 1 ? args[1] : "demoApp";
        String appSecret = args.length > 2 ? args[2] : "demoSecret";
        String topic = args.length > 3 ? args[3] : "UmpExampleTopic";

        // The count of 3 matches the three sends; each delivery counts it down once, so await
        // returns true only when all three have arrived.
        final CountDownLatch received = new CountDownLatch(3);
        Consumer consumer = new Consumer();
        consumer.setUmpNamesrvUrls(umpNamesrvUrls);
        consumer.setAppId(appId);
        consumer.setAppSecret(appSecret);
        consumer.setTopic(topic);
        consumer.subscribe(message -> {
            byte[] body = message.getBody();
            // Prints at most the first 24 bytes so that the 3 MB body does not flood the output.
            String text = new String(body, 0, Math.min(body.length, 24), "UTF-8");
            System.out.printf("received tags=%s groupId=%s businessId=%s bytes=%d body=%s%n", message.getTags(),
                message.getMessageGroupId(), message.getBusinessId(), body.length, text);
            received.countDown();
            return ConsumeStatus.CONSUME_SUCCESS;
        });
        consumer.start();
        System.out.println("consumer started, logged in: " + consumer.isLoggedIn());

        Producer producer = new Producer();
        producer.setUmpNamesrvUrls(umpNamesrvUrls);
        producer.setAppId(appId);
        producer.setAppSecret(appSecret);
        producer.setTopic(topic);
        producer.setCompressLargeBody(true);
        producer.start();
        System.out.println("producer started, logged in: " + producer.isLoggedIn() + ", file service "
            + producer.getFileServiceUrl());

        System.out.println("small: " + producer.send(new Message("TagA", "hello ump".getBytes("UTF-8"))));
        Message grouped = new Message("TagB", "in group order-42".getBytes("UTF-8"));
        grouped.setMessageGroupId("order-42");
        System.out.println("grouped: " + producer.send(grouped));
        byte[] large = new byte[3 * 1024 * 1024];
        new Random(7).nextBytes(large);
        // Every even index is set to 'L', so the body begins with 'L' (the test looks for body=L)
        // and half of it repeats, which gives compression something to shrink.
        for (int i = 0; i < large.length; i += 2) {
            large[i] = 'L';
        }
        System.out.println("large: " + producer.send(new Message("TagA", large)));

        boolean all = received.await(60, TimeUnit.SECONDS);
        System.out.println(all ? "all three received" : "not all received");
        producer.shutdown();
        consumer.shutdown();
    }
}
