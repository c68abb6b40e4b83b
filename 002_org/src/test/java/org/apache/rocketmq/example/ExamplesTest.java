/*
 * Integration tests for the example programs. One local RocketMQ broker and one plain RocketMQ
 * producer start before all tests, and every test shares them. A typical test seeds a topic with
 * produce, runs an example main through run and reads its output. It then checks what the broker
 * holds: stored messages through stored, or committed consumer offsets through committed and
 * awaitCommitted. A few tests drive the CTG client directly. The topics named in the tests differ
 * from test to test, so one test's messages do not show up in another's checks.
 */
package org.apache.rocketmq.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import DLQ.ConsumerDLQMaker;
import DLQ.ProducerDLQMessage;
import DLQ.PullConsumerDLQ;
import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.impl.MQConsumerImpl;
import com.ctg.mq.api.impl.MQProducerImpl;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.example.simple.Consumer;
import org.apache.rocketmq.example.simple.CtgmqProducer;
import org.apache.rocketmq.example.simple.MessageQueryByKeyConsumer;
import org.apache.rocketmq.example.simple.MessageQueryByKeyProducer;
import org.apache.rocketmq.example.simple.NMCtgmqProducer;
import org.apache.rocketmq.example.simple.NMPullTopicConsumer2OrderlyV1;
import org.apache.rocketmq.example.simple.OldPullTopicConsumerOrderlyV1;
import org.apache.rocketmq.example.simple.OldPullTopicConsumerOrderlyV1Copy;
import org.apache.rocketmq.example.simple.OldPushTopicConsumerV1;
import org.apache.rocketmq.example.simple.OldPushTopicConsumerV1Copy;
import org.apache.rocketmq.example.simple.OldPushTopicConsumerV2;
import org.apache.rocketmq.example.simple.ProducerAsync;
import org.apache.rocketmq.example.simple.PullTopicConsumer;
import org.apache.rocketmq.example.simple.PullTopicConsumerOrderlyV1;
import org.apache.rocketmq.example.simple.PushConsumerTimeoutV1;
import org.apache.rocketmq.example.simple.PushTopicOrderlyConsumer2;
import org.apache.rocketmq.example.simple.RollbackProducer;
import org.apache.rocketmq.example.simple.RollbackPullTopicConsumerOrderlyV1;
import org.apache.rocketmq.example.simple.RollbackPushConsumeV1;
import org.apache.rocketmq.example.simple.SendByGroupId;
import org.apache.rocketmq.example.simple.CTGMQProducerSync;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.rocketmq.LocalRocketMq;

/** Each example program runs from its own main, in its own JVM, against the local broker. */
public class ExamplesTest {
    public static LocalRocketMq mq;
    static DefaultMQProducer producer;

    @BeforeAll
    public static void startBroker() throws Exception {
        // Free ports let the broker start even when the usual ports are taken.
        mq = LocalRocketMq.startOnFreePorts();
        producer = new DefaultMQProducer("examples-test-producer");
        // The same name server address that run gives the programs, so seeded messages and
        // programs meet on one broker.
        producer.setNamesrvAddr(mq.getNamesrvAddr());
        producer.start();
    }

    @AfterAll
    public static void stopBroker() {
        // The producer is shut down before the broker it talks to is stopped.
        producer.shutdown();
        mq.stop();
    }

    public static Program run(Class<?> main, String... args) throws Exception {
        return Program.start(mq.getNamesrvAddr(), main, args);
    }

    /** Sends count messages key_0.. with tags TagA, TagB in turn. */
    public static void produce(String topic, int count) throws Exception {
        // Four queues, the number that committed sums over.
        produce(topic, count, 4);
    }

    public static void produce(String topic, int count, int queues) throws Exception {
        // The topic is created before sending, so it has exactly queues queues. Example:
        // produce(t, 3) sends key_0/TagA/body0, key_1/TagB/body1 and key_2/TagA/body2.
        mq.createTopic(topic, queues);
        for (int i = 0; i < count; i++) {
            producer.send(new Message(topic, i % 2 == 0 ? "TagA" : "TagB", "key_" + i, ("body" + i).getBytes()));
        }
    }

    public static List<MessageExt> stored(String topic) {
        return mq.storedMessages(topic);
    }

    /**
     * Each queue's offset is the next position to read, so the sum equals the messages consumed
     * when reading began at offset 0. Only queues 0 to 3 are summed, and a negative result, as for
     * a queue with no stored offset, counts as 0. Example: 2, 1, -1 and 0 sum to 3.
     */
    static long committed(String group, String topic) {
        long sum = 0;
        for (int q = 0; q < 4; q++) {
            sum += Math.max(0, mq.getBrokerController().getConsumerOffsetManager().queryOffset(group, topic, q));
        }
        return sum;
    }

    static void awaitCommitted(String group, String topic, long expected) throws InterruptedException {
        // Polls every 100 ms for up to 15 s. The assert after the loop demands equality, so
        // overshooting fails as well as timing out.
        long deadline = System.currentTimeMillis() + 15000;
        while (committed(group, topic) < expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(expected, committed(group, topic));
    }

    @Test
    void syncProducersStoreWhatTheySend() throws Exception {
        // Success is read from the finished program's output, and the stored messages are checked
        // afterwards.
        try (Program p = run(CtgmqProducer.class, "x", "SyncTopic", "4", "1")) {
            assertTrue(p.finish(60000).contains("end send and producer cost"));
        }
        List<MessageExt> msgs = stored("SyncTopic");
        assertEquals(4, msgs.size());
        for (MessageExt msg : msgs) {
            // substring(4) drops "key_", so stored keys must follow produce's key_N pattern, even
            // N must carry TagA, and each body must be exactly 1 KiB.
            int i = Integer.parseInt(msg.getKeys().substring(4));
            assertEquals(i % 2 == 0 ? "TagA" : "TagB", msg.getTags());
            assertEquals(1024, msg.getBody().length);
        }
        try (Program p = run(NMCtgmqProducer.class, "x", "SyncTopic2", "2", "2")) {
            p.finish(60000);
        }
        try (Program p = run(RollbackProducer.class, "x", "SyncTopic3", "2", "1", "1")) {
            p.finish(60000);
        }
        try (Program p = run(ProducerDLQMessage.class, "x", "SyncTopic4", "2")) {
            p.finish(60000);
        }
        // cluster, tenant, topic, 3 messages of 1 KiB with tag TagA, 10 ms apart
        try (Program p = run(CTGMQProducerSync.class, "x", "admin", "pwd", "devMQ", "tenant", "SyncTopic5", "3", "1", "TagA", "10")) {
            p.finish(60000);
        }
        // the rest take their defaults
        try (Program p = run(CTGMQProducerSync.class, "x", "admin")) {
            p.await("NO 1 ,", 1, 30000);
        }
        // 2048 bytes, twice the 1 KiB bodies checked above.
        assertEquals(2048, stored("SyncTopic2").get(0).getBody().length);
        assertEquals(2, stored("SyncTopic3").size());
        assertEquals("testDLQXXXXBODY", new String(stored("SyncTopic4").get(0).getBody()));
        assertEquals(3, stored("SyncTopic5").size());
        assertEquals("TagA", stored("SyncTopic5").get(0).getTags());
        assertEquals(1024, stored("SyncTopic5").get(0).getBody().length);
    }

    @Test
    void asyncProducerStopsAfterAllCallbacks() throws Exception {
        try (Program p = run(ProducerAsync.class, "x", "AsyncTopic", "5")) {
            String out = p.finish(60000);
            // The output is the assertion message, so a failure shows what the program printed.
            assertTrue(out.contains("NO 5 SEND_OK"), out);
        }
        assertEquals(5, stored("AsyncTopic").size());
        // 6000 KiB bodies are over the 5 MiB limit: both sends fail, and the program still ends
        try (Program p = run(ProducerAsync.class, "x", "AsyncTopic2", "2", "6000")) {
            String out = p.finish(60000);
            assertEquals(2, p.count("send fail"), out);
        }
    }

    @Test
    void sendByGroupIdKeepsOneQueue() throws Exception {
        // The topic has four queues, so finding one queue id among all stored messages shows the
        // program picked a single queue.
        mq.createTopic("testtopicOrder230", 4);
        try (Program p = run(SendByGroupId.class, "x")) {
            p.await("messageId:", 3, 30000);
        }
        Set<Integer> queues = new HashSet<Integer>();
        for (MessageExt msg : stored("testtopicOrder230")) {
            queues.add(msg.getQueueId());
        }
        assertEquals(1, queues.size());
    }

    @Test
    void queryByKeyReportsConsumeStatusOfTheGroup() throws Exception {
        produce("testtopic666", 7);
        try (Program p = run(MessageQueryByKeyProducer.class, "x", "testtopic666", "queryGroup")) {
            // Before any consumer has run, key_6 reads as not yet consumed for queryGroup.
            String out = p.finish(60000);
            assertTrue(out.contains("_key_6_TO_CONSUME"), out);
        }
        try (Program p = run(MessageQueryByKeyConsumer.class, "x", "testtopic666", "queryGroup")) {
            p.await("messageid : ", 7, 30000);
            p.await("_key_6_", 1, 30000);
            // The next query starts only after all 7 offsets are committed, so it sees the
            // consumed state instead of racing the commit.
            awaitCommitted("queryGroup", "testtopic666", 7);
        }
        try (Program p = run(MessageQueryByKeyProducer.class, "x", "testtopic666", "queryGroup")) {
            assertTrue(p.finish(60000).contains("_key_6_CONSUMED"));
        }
        // Status is per group: otherGroup has consumed nothing, so the same key still reads as to
        // consume.
        try (Program p = run(MessageQueryByKeyProducer.class, "x", "testtopic666", "otherGroup")) {
            assertTrue(p.finish(60000).contains("_key_6_TO_CONSUME"));
        }
        // A key that no message carries gives a null result.
        try (Program p = run(MessageQueryByKeyProducer.class, "x", "testtopic666", "queryGroup", "id", "pwd", "noSuchKey_42")) {
            assertTrue(p.finish(60000).contains("result is null"));
        }
    }

    @Test
    void pullByTopicAcksCommitTheOffset() throws Exception {
        produce("topictest998", 3);
        // Started without arguments, so the group and topic checked here must be the ones the
        // program uses on its own.
        try (Program p = run(Consumer.class)) {
            p.await("1messageid", 3, 30000);
            awaitCommitted("CBS_GROUP_ORDER_7571", "topictest998", 3);
        }
        produce("topictest666", 2);
        try (Program p = run(NMPullTopicConsumer2OrderlyV1.class)) {
            p.await("messageid : ", 2, 30000);
            awaitCommitted("PullTopicConsumerGroup666", "topictest666", 2);
        }
        produce("testbugTopic", 2);
        try (Program p = run(OldPullTopicConsumerOrderlyV1Copy.class)) {
            p.await("1messageid", 2, 30000);
            awaitCommitted("testbugGroupA11", "testbugTopic", 2);
        }
    }

    @Test
    void pullByTagThenPollsSentBackMessages() throws Exception {
        produce("TopicFilter7", 4);
        // A second consumer in the same group takes one TagB message and refuses it with
        // RECONSUME_LATER, so the message is sent back before the program starts.
        MQConsumerImpl refuser = new MQConsumerImpl();
        refuser.setConsumerGroup("testbugGroupA553");
        refuser.setNameSrvAddr(mq.getNamesrvAddr());
        refuser.setConsumeFromWhere(com.ctg.mq.api.enums.MQConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        assertEquals(0, refuser.connect());
        List<MQResult> refused = refuser.consumeMessagesByTopic("TopicFilter7", "TagB", 1, 10000);
        refuser.ackMessage(refused.get(0), ConsumeStatus.RECONSUME_LATER);
        // Closed before the program starts, so the program is the consumer left to receive the
        // sent-back message.
        refuser.close();
        try (Program p = run(OldPullTopicConsumerOrderlyV1.class)) {
            String out = p.await("___1", 1, 30000);
            // The refused message's id must appear with the ___1 suffix, and only TagB messages
            // may show.
            assertTrue(out.contains(refused.get(0).getMessage().getMessageID() + "___1"), out);
            assertTrue(out.contains("messagetag:TagB"), out);
            assertFalse(out.contains("messagetag:TagA"), out);
        }
    }

    @Test
    void pullByQueueReadsOneQueueInOrder() throws Exception {
        produce("topictest661", 2);
        try (Program p = run(PullTopicConsumerOrderlyV1.class)) {
            p.await("messageid : ", 2, 30000);
        }
        produce("RollbackTopic", 3);
        try (Program p = run(RollbackPullTopicConsumerOrderlyV1.class, "x", "RollbackTopic", "rollbackPullGroup", "5")) {
            p.await("queueOffset:", 3, 30000);
            awaitCommitted("rollbackPullGroup", "RollbackTopic", 3);
        }
    }

    @Test
    void bdbPullAcksEachMessage() throws Exception {
        produce("BdbPullTopic", 3);
        try (Program p = run(PullTopicConsumer.class, "x", "BdbPullTopic", "bdbPullGroup")) {
            p.await("messageid : ", 3, 30000);
            awaitCommitted("bdbPullGroup", "BdbPullTopic", 3);
        }
    }

    @Test
    void pushByTopicDeliversEveryMessage() throws Exception {
        produce("testbugTopic1", 3);
        try (Program p = run(OldPushTopicConsumerV1.class)) {
            p.await("messageid : ", 3, 30000);
        }
        produce("PushTimeoutTopic", 3);
        try (Program p = run(PushConsumerTimeoutV1.class, "x", "PushTimeoutTopic", "2")) {
            p.await("messageid : ", 3, 30000);
        }
    }

    @Test
    void pushWithFilterClassPassesOnlyTagA() throws Exception {
        produce("topictest991", 6);
        try (Program p = run(OldPushTopicConsumerV1Copy.class)) {
            String out = p.await("messagekey:key_4", 1, 30000);
            // Waits past the last TagA message, key_4, so that any late TagB delivery would still
            // show before the output is read again.
            Thread.sleep(1000);
            out = p.output();
            // Of key_0 to key_5, only the even keys carry TagA, so exactly key_0, key_2 and key_4
            // pass.
            assertEquals(3, p.count("messageid : "), out);
            assertFalse(out.contains("key_1") || out.contains("key_3") || out.contains("key_5"), out);
        }
    }

    @Test
    void pushWithRetryAckRedeliversTheMessage() throws Exception {
        produce("topictest999", 1);
        try (Program p = run(OldPushTopicConsumerV2.class)) {
            p.await("retryTimes:1", 1, 40000);
        }
    }

    @Test
    void pushByQueueSeesOffsetsInOrder() throws Exception {
        // One queue, so all four messages share it and their offsets 0 to 3 arrive in order.
        produce("RollbackPushTopic", 4, 1);
        try (Program p = run(RollbackPushConsumeV1.class, "x", "RollbackPushTopic", "rollbackPushGroup")) {
            String out = p.await("queueOffset:", 4, 30000);
            assertEquals(0, p.count("rollback offset"), out);
        }
    }

    @Test
    void bdbPushByQueueAcksThroughTheHandler() throws Exception {
        produce("TopicTest2", 1);
        try (Program p = run(PushTopicOrderlyConsumer2.class)) {
            p.await("messageid : ", 1, 30000);
            // The commit check shows that the ack through the handler committed the offset, not
            // just that the message was printed.
            awaitCommitted("testGroupv2", "TopicTest2", 1);
        }
    }

    @Test
    void refusedMessagesEndInTheDeadLetterTopic() throws Exception {
        produce("crmDLQ", 1);
        try (Program maker = run(ConsumerDLQMaker.class, "x", "crmDLQ", "dlqGroup")) {
            maker.await(" retry , messageid", 17, 90000);
            // listening goes on in the consumer's threads; main does not spin
            long cpu = maker.cpuMillis();
            Thread.sleep(3000);
            assertTrue(maker.cpuMillis() - cpu < 1000, (maker.cpuMillis() - cpu) + " ms");
        }
        // The dead-letter reader runs after the maker has closed and needs only the group. produce
        // wrote one message, key_0, so that is the key it must find.
        try (Program reader = run(PullConsumerDLQ.class, "x", "dlqGroup")) {
            String out = reader.await(" success , messageid", 1, 30000);
            assertTrue(out.contains("msgKey:key_0"), out);
        }
    }

    @Test
    void connectFailsWithoutAnswerOfTheNameServer() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName", "noServerGroup");
        // Port 1 on the loopback address, where no name server answers. connect must report this
        // as a non-zero code rather than throw, since any exception fails the test.
        properties.setProperty("namesrvAddr", "127.0.0.1:1");
        IMQPullConsumer consumer = CTGMQFactory.createPullConsumer(properties);
        assertNotEquals(0, consumer.connect());
        // The producer gets the same address through its constructor and must fail the same way.
        MQProducerImpl producer = new MQProducerImpl("127.0.0.1:1");
        assertNotEquals(0, producer.connect());
    }

    @Test
    void refusedPullIsSentBackAndAckedOneCommits() throws Exception {
        produce("AckRuleTopic", 2);
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName", "ackRuleGroup");
        properties.setProperty("namesrvAddr", mq.getNamesrvAddr());
        properties.setProperty("consumeFromWhere", "CONSUME_FROM_FIRST_OFFSET");
        IMQPullConsumer consumer = CTGMQFactory.createPullConsumer(properties);
        assertEquals(0, consumer.connect());
        try {
            List<MQResult> first = new ArrayList<MQResult>();
            // Loops because one pull from four queues may return fewer than 2 messages; the loop
            // has no deadline of its own.
            while (first.size() < 2) {
                first.addAll(consumer.consumeMessagesByTopic("AckRuleTopic", null, 2, 10000));
            }
            consumer.ackMessage(first.get(0), ConsumeStatus.CONSUME_SUCCESS);
            consumer.ackMessage(first.get(1), ConsumeStatus.RECONSUME_LATER);
            // Expects 2: the refused message's offset commits too, because the message was sent
            // back instead of being left in the queue.
            awaitCommitted("ackRuleGroup", "AckRuleTopic", 2);
            List<MQResult> back = new ArrayList<MQResult>();
            long deadline = System.currentTimeMillis() + 20000;
            // Polls every 200 ms for up to 20 s; if nothing comes back, back.get(0) below throws
            // and the test fails.
            while (back.isEmpty() && System.currentTimeMillis() < deadline) {
                back = consumer.consumeSendBackMessage(1);
                Thread.sleep(200);
            }
            // The sent-back copy keeps the original id and topic and has been reconsumed once.
            assertEquals(first.get(1).getMessage().getMessageID(), back.get(0).getMessage().getMessageID());
            assertEquals("AckRuleTopic", back.get(0).getMessage().getTopic());
            assertEquals(1, back.get(0).getMessage().getReconsumeTimes());
        } finally {
            consumer.close();
        }
    }
}
