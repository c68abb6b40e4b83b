/*
 * Checks the RocketMQ hooks by running each one through Inspecter.weave with a Callable for the
 * original call and one for the hook method under test. Each test then asserts what the shared
 * agent recorded: externals with their parameters and trace id, custom attributes, the action name
 * and saved message parameters. A broker started once for the class on free ports serves the
 * example run and the producer overloads. The remaining tests use lambdas as originals and
 * messages built by hand. Before each test, mq.enabled is switched on and the agent is reset, so
 * records start empty in every test.
 */
package com.zenbevex.agent.plugin.rocketmq450;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.tingyun.api.agent.Agent;
import com.tingyun.api.agent.Tingyun;
import com.tingyun.api.agent.datastore.MessageConsumeParameters;
import com.tingyun.api.agent.datastore.MessageProduceParameters;
import com.tingyun.api.agent.inspect.Inspecter;
import com.zenbevex.agent.plugin.rocketmq450.example.AgentHostExample;
import org.apache.rocketmq.client.consumer.DefaultMQPullConsumer;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer_Inspected;
import org.apache.rocketmq.client.consumer.PullCallback_Inspected;
import org.apache.rocketmq.client.consumer.PullResult;
import org.apache.rocketmq.client.consumer.PullStatus;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently_Inspected;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly_Inspected;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.impl.MQClientAPIImpl_Inspected;
import org.apache.rocketmq.client.impl.consumer.DefaultMQPullConsumerImpl_Inspected;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.DefaultMQProducer_Inspected;
import org.apache.rocketmq.client.producer.LocalTransactionState;
import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.TransactionCheckListener_Inspected;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.message.MessageQueue;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.rocketmq.LocalRocketMq;

class PluginTest {
    /**
     * The broker is shared by all tests: startBroker creates it once and stopBroker stops it after
     * the last test.
     */
    static LocalRocketMq mq;
    /**
     * Every assertion reads the hooks' records through this agent. enabled resets it before each
     * test.
     */
    final Agent agent = Tingyun.getAgent();

    @BeforeAll
    static void startBroker() throws Exception {
        mq = LocalRocketMq.startOnFreePorts();
        // Both topics get exactly one queue, so queue index 0 is HookTopic's only queue, and the
        // example's pull from offset 0 reads the queue its send used.
        mq.createTopic(AgentHostExample.TOPIC, 1);
        mq.createTopic("HookTopic", 1);
    }

    @AfterAll
    static void stopBroker() {
        mq.stop();
    }

    @BeforeEach
    void enabled() {
        // One test switches mq.enabled off, and tests run in no fixed order, so the setting is
        // restored and records are cleared before every test.
        agent.getConfig().setValue("mq.enabled", Boolean.TRUE);
        agent.reset();
    }

    static MessageExt consumed(String topic, String traceId) {
        MessageExt msg = new MessageExt();
        msg.setTopic(topic);
        msg.setBody("payload".getBytes());
        msg.setBornHost(new InetSocketAddress("127.0.0.1", 4321));
        if (traceId != null) {
            msg.putUserProperty(Agent.TRACE_HEADER, traceId);
        }
        return msg;
    }

    /**
     * Fails unless exactly one external was recorded. Its parameters are cast to consume
     * parameters, so a produce record would throw ClassCastException here.
     */
    MessageConsumeParameters onlyConsume() {
        assertEquals(1, agent.getExternals().size());
        return (MessageConsumeParameters) agent.getExternals().get(0).parameters;
    }

    @Test
    void exampleReportsWhatRealTrafficCarries() throws Exception {
        // System.out is swapped to capture the example's output and restored in finally, so a
        // failing run does not leave later output going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            AgentHostExample.main(new String[] {mq.getNamesrvAddr()});
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        // The prefix "header in the sent message " is 27 characters long, so the rest of that line
        // is the trace id. The checks below tie every section to this header.
        String traceId = printed.substring(printed.indexOf("header in the sent message ") + 27).split("\n")[0].trim();
        // The body "hello agent" is 11 bytes, and the port must be the name server's, which shows
        // the hook took its address from the running producer.
        assertTrue(printed.contains("produce RocketMQ 127.0.0.1:" + mq.getNamesrvAddr().split(":")[1]
            + " NAMED_TOPIC AgentPluginTopic 11 bytes, trace id " + traceId), printed);
        for (String step : new String[] {"[consume (concurrent listener)]", "[consume (orderly listener)]", "[pull]", "[pull callback]"}) {
            // Each section runs from its bracketed header up to the next line that starts with a
            // bracket, so these assertions see only what report printed for that step.
            String section = printed.substring(printed.indexOf(step)).split("\n\\[")[0];
            assertTrue(section.contains("NAMED_TOPIC AgentPluginTopic 11 bytes, trace id " + traceId), section);
            // message.count=1 means the listener, the pull and the callback each saw a single
            // message, and KEYS=agent-key means the saved properties include the message key.
            assertTrue(section.contains("message.count=1") && section.contains("action: RocketMQ/Topic/AgentPluginTopic"), section);
            assertTrue(section.contains("KEYS=agent-key"), section);
        }
        // Both the send-back and the transactional send must print a produce external as the first
        // line after their header.
        assertTrue(printed.contains("[send back]\n  external: produce RocketMQ"), printed);
        assertTrue(printed.contains("transactional send: SEND_OK\n[transactional send]\n  external: produce RocketMQ"), printed);
    }

    @Test
    void everyProducerHookReportsItsSend() throws Exception {
        final DefaultMQProducer producer = new DefaultMQProducer("hook-producer");
        producer.setNamesrvAddr(mq.getNamesrvAddr());
        producer.start();
        try {
            final DefaultMQProducer_Inspected hook = new DefaultMQProducer_Inspected() {
                @Override
                public String getNamesrvAddr() {
                    return producer.getNamesrvAddr();
                }
            };
            // This is queue 0 of HookTopic, the only queue createTopic gave it. The overloads that
            // take an explicit queue use it.
            final MessageQueue mq0 = new MessageQueue("HookTopic", LocalRocketMq.BROKER_NAME, 0);
            // Six of the fifteen overloads take a SendCallback (rows 2, 3, 7, 8, 12 and 13), and
            // each counts down once on success or failure. The await after the loop therefore
            // proves every asynchronous send finished.
            final CountDownLatch callbacks = new CountDownLatch(6);
            final SendCallback callback = new SendCallback() {
                @Override
                public void onSuccess(SendResult sendResult) {
                    callbacks.countDown();
                }

                @Override
                public void onException(Throwable e) {
                    callbacks.countDown();
                }
            };
            // The selector always picks the first queue, and the argument 1 passed alongside it is
            // ignored.
            final org.apache.rocketmq.client.producer.MessageQueueSelector selector = (mqs, m, arg) -> mqs.get(0);
            List<Message> messages = new ArrayList<Message>();
            List<Callable<Object>[]> calls = new ArrayList<Callable<Object>[]>();
            // Each overload gets its own message, body-0 to body-14, so row i's trace check reads
            // only the header that its own hook wrote.
            for (int i = 0; i < 15; i++) {
                messages.add(new Message("HookTopic", ("body-" + i).getBytes()));
            }
            final List<Message> m = messages;
            // Each row pairs a producer call with the hook call of the same overload on the same
            // message. Void overloads are adapted through run, so every cell is a Callable.
            Object[][] pairs = {
                {(Callable<Object>) () -> producer.send(m.get(0)), (Callable<Object>) () -> hook.send(m.get(0))},
                {(Callable<Object>) () -> producer.send(m.get(1), 3000L), (Callable<Object>) () -> hook.send(m.get(1), 3000L)},
                {run(() -> producer.send(m.get(2), callback)), run(() -> hook.send(m.get(2), callback))},
                {run(() -> producer.send(m.get(3), callback, 3000L)), run(() -> hook.send(m.get(3), callback, 3000L))},
                {run(() -> producer.sendOneway(m.get(4))), run(() -> hook.sendOneway(m.get(4)))},
                {(Callable<Object>) () -> producer.send(m.get(5), mq0), (Callable<Object>) () -> hook.send(m.get(5), mq0)},
                {(Callable<Object>) () -> producer.send(m.get(6), mq0, 3000L), (Callable<Object>) () -> hook.send(m.get(6), mq0, 3000L)},
                {run(() -> producer.send(m.get(7), mq0, callback)), run(() -> hook.send(m.get(7), mq0, callback))},
                {run(() -> producer.send(m.get(8), mq0, callback, 3000L)), run(() -> hook.send(m.get(8), mq0, callback, 3000L))},
                {run(() -> producer.sendOneway(m.get(9), mq0)), run(() -> hook.sendOneway(m.get(9), mq0))},
                {(Callable<Object>) () -> producer.send(m.get(10), selector, 1), (Callable<Object>) () -> hook.send(m.get(10), selector, 1)},
                {(Callable<Object>) () -> producer.send(m.get(11), selector, 1, 3000L), (Callable<Object>) () -> hook.send(m.get(11), selector, 1, 3000L)},
                {run(() -> producer.send(m.get(12), selector, 1, callback)), run(() -> hook.send(m.get(12), selector, 1, callback))},
                {run(() -> producer.send(m.get(13), selector, 1, callback, 3000L)), run(() -> hook.send(m.get(13), selector, 1, callback, 3000L))},
                {run(() -> producer.sendOneway(m.get(14), selector, 1)), run(() -> hook.sendOneway(m.get(14), selector, 1))},
            };
            for (int i = 0; i < pairs.length; i++) {
                // The reset before each row makes one external per overload the expected count,
                // and the message names the failing row.
                agent.reset();
                Inspecter.weave((Callable<?>) pairs[i][0], (Callable<?>) pairs[i][1]);
                assertEquals(1, agent.getExternals().size(), "overload " + i);
                MessageProduceParameters reported = (MessageProduceParameters) agent.getExternals().get(0).parameters;
                assertEquals("HookTopic", reported.getDestinationName());
                // The byte size must equal the body length. For example, body-10 gives 7 and
                // body-3 gives 6.
                assertEquals(("body-" + i).length(), reported.getByteSize());
                // The external's trace id must equal the header property the hook left on that
                // same Message object.
                assertEquals(agent.getExternals().get(0).traceId, m.get(i).getUserProperty(Agent.TRACE_HEADER));
            }
            assertTrue(callbacks.await(10, TimeUnit.SECONDS));
            // the 4.x producer refuses transactions, and the hook lets that through after reporting
            agent.reset();
            final Message tx = new Message("HookTopic", "tx".getBytes());
            // The second call must still throw a RuntimeException, and one external must still be
            // counted after it, so recording does not depend on the send returning.
            assertThrows(RuntimeException.class, () -> Inspecter.weave(
                () -> producer.sendMessageInTransaction(tx, null, null), () -> hook.sendMessageInTransaction(tx, null, null)));
            assertEquals(1, agent.getExternals().size());
        } finally {
            producer.shutdown();
        }
    }

    /**
     * An Action is like a Callable with no result, so void producer calls can be written as
     * lambdas.
     */
    interface Action {
        void run() throws Exception;
    }

    /**
     * Wraps an Action in a Callable that returns null, so void overloads fit the same weave pairs
     * as overloads that return a value.
     */
    static Callable<Object> run(final Action action) {
        return () -> {
            action.run();
            return null;
        };
    }

    @Test
    void consumeHooksRecordTheFirstMessageOfABatch() throws Exception {
        // The two messages carry different trace ids. The hooks must take host, port and trace id
        // from the first message (trace-1), while message.count still counts both (2).
        List<MessageExt> batch = new ArrayList<MessageExt>();
        batch.add(consumed("ConsumeTopic", "trace-1"));
        batch.add(consumed("ConsumeTopic", "trace-2"));
        MessageListenerConcurrently_Inspected concurrently = new MessageListenerConcurrently_Inspected() {
        };
        // The original returns RECONSUME_LATER, and assertSame checks that the hook hands back
        // that exact status instead of one of its own.
        assertSame(ConsumeConcurrentlyStatus.RECONSUME_LATER, Inspecter.weave(
            () -> ConsumeConcurrentlyStatus.RECONSUME_LATER, () -> concurrently.consumeMessage(batch, null)));
        MessageConsumeParameters reported = onlyConsume();
        assertEquals("127.0.0.1", reported.getHost());
        assertEquals(4321, reported.getPort());
        assertEquals("trace-1", agent.getExternals().get(0).traceId);
        assertEquals(2, agent.getCustomAttributes().get("message.count"));
        assertEquals("ConsumeTopic", agent.getCustomAttributes().get("message.topic"));
        assertEquals("RocketMQ/Topic/ConsumeTopic", agent.getAction().getActionName());
        // The saved message parameters keep the first message's properties, including its trace
        // header.
        assertEquals("trace-1", agent.getAction().getMessageParameters().get(0).get(Agent.TRACE_HEADER));

        agent.reset();
        MessageListenerOrderly_Inspected orderly = new MessageListenerOrderly_Inspected() {
        };
        assertSame(ConsumeOrderlyStatus.SUCCESS, Inspecter.weave(() -> ConsumeOrderlyStatus.SUCCESS,
            () -> orderly.consumeMessage(batch, null)));
        assertEquals("trace-1", agent.getExternals().get(0).traceId);

        agent.reset();
        // A FOUND result whose list of found messages is the same two-message batch.
        PullResult result = new PullResult(PullStatus.FOUND, 2, 0, 2, batch);
        final AtomicInteger originals = new AtomicInteger();
        PullCallback_Inspected callback = new PullCallback_Inspected() {
        };
        // This original only counts its runs. originals being 1 afterwards shows that the callback
        // hook ran the original exactly once.
        Inspecter.weave(() -> originals.incrementAndGet(), () -> {
            callback.onSuccess(result);
            return null;
        });
        assertEquals(1, originals.get());
        assertEquals("ConsumeTopic", onlyConsume().getDestinationName());

        agent.reset();
        DefaultMQPullConsumerImpl_Inspected pull = new DefaultMQPullConsumerImpl_Inspected();
        // Even with a null queue, the hook records from the pulled messages, which gives a
        // message.count of 2.
        assertSame(result, Inspecter.weave(() -> result, () -> pull.pullBlockIfNotFound(null, "*", 0, 32)));
        assertEquals(2, agent.getCustomAttributes().get("message.count"));
        agent.reset();
        // pullSyncImpl is looked up by its exact parameter types and called through reflection. A
        // change to its signature makes getDeclaredMethod throw NoSuchMethodException.
        Method pullSyncImpl = DefaultMQPullConsumerImpl_Inspected.class.getDeclaredMethod("pullSyncImpl",
            MessageQueue.class, org.apache.rocketmq.common.protocol.heartbeat.SubscriptionData.class, long.class,
            int.class, boolean.class, long.class);
        pullSyncImpl.setAccessible(true);
        assertSame(result, Inspecter.weave(() -> result, () -> pullSyncImpl.invoke(pull, null, null, 0L, 32, false, 1000L)));
        assertEquals("ConsumeTopic", onlyConsume().getDestinationName());
    }

    @Test
    void disabledOrEmptyConsumeRecordsNothingAndRunsTheOriginal() throws Exception {
        // This counts four originals: an empty consume batch, an empty pull result, a consume
        // while disabled and a send-back while disabled. Each must still run, and none may leave a
        // record.
        final AtomicInteger originals = new AtomicInteger();
        MessageListenerConcurrently_Inspected concurrently = new MessageListenerConcurrently_Inspected() {
        };
        DefaultMQPullConsumerImpl_Inspected pull = new DefaultMQPullConsumerImpl_Inspected();
        PullResult empty = new PullResult(PullStatus.NO_NEW_MSG, 0, 0, 0, Collections.<MessageExt>emptyList());
        final Callable<Object> listenerOriginal = () -> {
            originals.incrementAndGet();
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        };
        Inspecter.weave(listenerOriginal, () -> concurrently.consumeMessage(new ArrayList<MessageExt>(), null));
        Inspecter.weave(() -> {
            originals.incrementAndGet();
            return empty;
        }, () -> pull.pullBlockIfNotFound(null, "*", 0, 32));
        // From here on the hooks see mq.enabled off. The batch now holds a message, so only the
        // setting stops them from recording.
        agent.getConfig().setValue("mq.enabled", Boolean.FALSE);
        List<MessageExt> batch = Collections.singletonList(consumed("OffTopic", null));
        Inspecter.weave(listenerOriginal, () -> concurrently.consumeMessage(batch, null));
        MQClientAPIImpl_Inspected api = new MQClientAPIImpl_Inspected();
        Inspecter.weave(() -> originals.incrementAndGet(), () -> {
            api.consumerSendMessageBack("127.0.0.1:1", batch.get(0), "g", 0, 1000L, 16);
            return null;
        });
        assertEquals(4, originals.get());
        assertTrue(agent.getExternals().isEmpty());
        assertTrue(agent.getCustomAttributes().isEmpty());
        assertNull(agent.getAction().getActionName());
    }

    @Test
    void sendBackHooksReportTheResend() throws Exception {
        DefaultMQPushConsumer_Inspected consumer = new DefaultMQPushConsumer_Inspected() {
            @Override
            public String getNamesrvAddr() {
                return "10.0.0.1:9877";
            }
        };
        final List<String> order = new ArrayList<String>();
        MessageExt msg = consumed("BackTopic", null);
        // Each original records the external count at the moment it runs. The asserts require the
        // first overload's external to exist by then, and the second overload's external not yet,
        // while two externals exist once both calls finish.
        Inspecter.weave(() -> order.add("original:" + agent.getExternals().size()), () -> {
            consumer.sendMessageBack(msg, 3);
            return null;
        });
        Inspecter.weave(() -> order.add("original:" + agent.getExternals().size()), () -> {
            consumer.sendMessageBack(msg, 3, "broker-a");
            return null;
        });
        assertEquals("original:1", order.get(0));
        assertEquals("original:1", order.get(1));
        assertEquals(2, agent.getExternals().size());
        MessageProduceParameters reported = (MessageProduceParameters) agent.getExternals().get(1).parameters;
        assertEquals("10.0.0.1", reported.getHost());
        assertEquals(9877, reported.getPort());

        agent.reset();
        MQClientAPIImpl_Inspected api = new MQClientAPIImpl_Inspected();
        Inspecter.weave(() -> null, () -> {
            api.consumerSendMessageBack("127.0.0.1:10911", msg, "g", 0, 1000L, 16);
            return null;
        });
        MessageProduceParameters resent = (MessageProduceParameters) agent.getExternals().get(0).parameters;
        assertEquals("127.0.0.1", resent.getHost());
        assertEquals(10911, resent.getPort());
        assertEquals("RocketMQ/Topic/BackTopic", agent.getAction().getActionName());
    }

    @Test
    void transactionCheckPassesTheOriginalStateThrough() throws Exception {
        TransactionCheckListener_Inspected check = new TransactionCheckListener_Inspected() {
        };
        MessageExt msg = consumed("TxTopic", null);
        // The check hook must return the original's ROLLBACK_MESSAGE unchanged and record no
        // external.
        assertSame(LocalTransactionState.ROLLBACK_MESSAGE, Inspecter.weave(
            () -> LocalTransactionState.ROLLBACK_MESSAGE, () -> check.checkLocalTransactionState(msg)));
        assertTrue(agent.getExternals().isEmpty());
    }

    @Test
    void nameServerAddressFormsGiveHostAndPort() {
        // These cases cover address parsing. A semicolon-separated list uses its first entry, a
        // missing port gives 9876, and an empty or null address gives host unknown with port 9876.
        Object[][] cases = {
            {"h1:1234;h2:5678", "h1", 1234},
            {"hostonly", "hostonly", 9876},
            {"", "unknown", 9876},
            {null, "unknown", 9876},
        };
        for (Object[] c : cases) {
            MessageProduceParameters p = RocketMqHelper.createProduceParameters(new Message("T", "abc".getBytes()),
                (String) c[0], agent.getTracedMethod());
            assertNotNull(p);
            assertEquals(c[1], p.getHost());
            assertEquals(c[2], p.getPort());
            // The body "abc" gives byte size 3 in every case.
            assertEquals(3, p.getByteSize());
        }
        // A null message yields no parameters at all.
        assertNull(RocketMqHelper.createProduceParameters(null, "h:1", agent.getTracedMethod()));
        RocketMqHelper.recordConsume(consumed("T", null), null, agent.getTracedMethod());
        // Nothing is reset within this test, so the consume record is expected at index 4, after
        // the four entries from the loop. A null address gives host unknown with port 80 here, not
        // 9876.
        MessageConsumeParameters consume = (MessageConsumeParameters) agent.getExternals().get(4).parameters;
        assertEquals("unknown", consume.getHost());
        assertEquals(80, consume.getPort());
    }

    @Test
    void originalExceptionsReachTheCaller() throws Exception {
        DefaultMQProducer_Inspected producer = new DefaultMQProducer_Inspected() {
            @Override
            public String getNamesrvAddr() {
                return "127.0.0.1:1";
            }
        };
        Message msg = new Message("ErrTopic", "x".getBytes());
        // Each hook must let the original's exception reach the caller with its own type: a
        // checked MQClientException, an InterruptedException and an unchecked
        // IllegalStateException.
        MQClientException thrown = assertThrows(MQClientException.class, () -> Inspecter.weave(() -> {
            throw new MQClientException("refused", null);
        }, () -> producer.send(msg)));
        assertTrue(thrown.getMessage().contains("refused"));
        DefaultMQPullConsumerImpl_Inspected pull = new DefaultMQPullConsumerImpl_Inspected();
        assertThrows(InterruptedException.class, () -> Inspecter.weave(() -> {
            throw new InterruptedException("stop");
        }, () -> pull.pullBlockIfNotFound(null, "*", 0, 1)));
        MQClientAPIImpl_Inspected api = new MQClientAPIImpl_Inspected();
        assertThrows(IllegalStateException.class, () -> Inspecter.weave(() -> {
            throw new IllegalStateException("broker gone");
        }, () -> {
            api.consumerSendMessageBack("127.0.0.1:1", consumed("ErrTopic", null), "g", 0, 1000L, 16);
            return null;
        }));
    }
}
