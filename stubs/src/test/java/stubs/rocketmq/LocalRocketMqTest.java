package stubs.rocketmq;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.consumer.DefaultMQPullConsumer;
import org.apache.rocketmq.client.consumer.PullResult;
import org.apache.rocketmq.client.consumer.PullStatus;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageQueue;
import org.junit.jupiter.api.Test;

class LocalRocketMqTest {

    @Test
    void sendsAndPullsBackThroughTheLocalBroker() throws Exception {
        LocalRocketMq mq = LocalRocketMq.startOnFreePorts();
        DefaultMQProducer producer = new DefaultMQProducer("launcher-producer");
        DefaultMQPullConsumer consumer = new DefaultMQPullConsumer("launcher-consumer");
        try {
            mq.createTopic("LauncherTopic", 1);
            producer.setNamesrvAddr(mq.getNamesrvAddr());
            producer.start();
            SendResult sent = producer.send(new Message("LauncherTopic", "TagA", "hello".getBytes(StandardCharsets.UTF_8)));
            assertEquals(SendStatus.SEND_OK, sent.getSendStatus());

            consumer.setNamesrvAddr(mq.getNamesrvAddr());
            consumer.start();
            MessageQueue queue = sent.getMessageQueue();
            PullResult pulled = consumer.pull(queue, "*", 0, 32);
            assertEquals(PullStatus.FOUND, pulled.getPullStatus());
            assertEquals("hello", new String(pulled.getMsgFoundList().get(0).getBody(), StandardCharsets.UTF_8));
        } finally {
            consumer.shutdown();
            producer.shutdown();
            mq.stop();
        }
    }
}
