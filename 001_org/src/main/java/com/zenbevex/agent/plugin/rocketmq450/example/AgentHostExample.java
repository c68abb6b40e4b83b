/*
 * Drives one message through a real RocketMQ name server and broker, sending each client call
 * through Inspecter.weave with the real call as the first Callable and the matching _Inspected
 * hook as the second. The calls are a plain send, concurrent and orderly push consumption, a
 * send-back, a blocking pull, an asynchronous pull callback and a transactional send. After each
 * step, report prints the externals, custom attributes, action name and saved message parameters
 * that the agent holds, then resets the agent, so each printed section covers one step. The steps
 * share one topic and must run in this order: the consumers and the pull look for the message sent
 * first, and the pull reads the queue that send returned.
 */
package com.zenbevex.agent.plugin.rocketmq450.example;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.tingyun.api.agent.Agent;
import com.tingyun.api.agent.Tingyun;
import com.tingyun.api.agent.inspect.Inspecter;

import org.apache.rocketmq.client.consumer.DefaultMQPullConsumer;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer_Inspected;
import org.apache.rocketmq.client.consumer.PullCallback;
import org.apache.rocketmq.client.consumer.PullCallback_Inspected;
import org.apache.rocketmq.client.consumer.PullResult;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently_Inspected;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly_Inspected;
import org.apache.rocketmq.client.impl.consumer.DefaultMQPullConsumerImpl_Inspected;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.DefaultMQProducer_Inspected;
import org.apache.rocketmq.client.producer.LocalTransactionState;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.TransactionCheckListener;
import org.apache.rocketmq.client.producer.TransactionCheckListener_Inspected;
import org.apache.rocketmq.client.producer.TransactionMQProducer;
import org.apache.rocketmq.client.producer.TransactionMQProducer_Inpsected;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.message.MessageQueue;

/**
 * Plays the host's part for the plug-in: each real RocketMQ call below runs through its
 * {@code _Inspected} method with the real call as the original, and what the agent stand-in
 * recorded is printed after each step. Argument: the name-server address (127.0.0.1:9876).
 */
public class AgentHostExample {
    /**
     * PluginTest creates this topic with one queue before it runs main, and every message in the
     * example goes to it.
     */
    public static final String TOPIC = "AgentPluginTopic";

    public static void main(String[] args) throws Exception {
        // Only args[0] is read. With no argument, the default local name-server address is used.
        String namesrv = args.length > 0 ? args[0] : "127.0.0.1:9876";
        Agent agent = Tingyun.getAgent();
        // mq.enabled is switched on before any hook runs because PluginTest shows that, with it
        // off, the consume and send-back hooks record nothing. reset clears anything recorded
        // earlier.
        agent.getConfig().setValue("mq.enabled", Boolean.TRUE);
        agent.reset();

        final DefaultMQProducer producer = new DefaultMQProducer("agent-example-producer");
        producer.setNamesrvAddr(namesrv);
        producer.start();
        DefaultMQProducer_Inspected producerHook = new DefaultMQProducer_Inspected() {
            @Override
            public String getNamesrvAddr() {
                return producer.getNamesrvAddr();
            }
        };
        final Message message = new Message(TOPIC, "TagA", "agent-key", "hello agent".getBytes());
        // The same Message instance must go to both Callables. The header printed on the next line
        // is the user property the hook leaves on that object, and PluginTest ties every later
        // section to that trace id.
        SendResult sent = Inspecter.weave(() -> producer.send(message), () -> producerHook.send(message));
        System.out.println("send: " + sent.getSendStatus() + ", header in the sent message "
            + message.getUserProperty(Agent.TRACE_HEADER));
        report("send");

        // The concurrent run goes first and the orderly run second. Each uses its own group that
        // starts from the first offset, so each receives the message sent above, and only the
        // concurrent run also sends it back.
        consume(namesrv, false);
        consume(namesrv, true);

        final DefaultMQPullConsumer puller = new DefaultMQPullConsumer("agent-example-puller");
        puller.setNamesrvAddr(namesrv);
        puller.start();
        // This is the queue the broker stored the send in. Pulling from offset 0 with at most 32
        // messages therefore reaches the message sent above.
        final MessageQueue queue = sent.getMessageQueue();
        // Unlike the other hooks, this one is built directly, with no address override and no
        // reference to puller.
        final DefaultMQPullConsumerImpl_Inspected pullHook = new DefaultMQPullConsumerImpl_Inspected();
        PullResult pulled = Inspecter.weave(() -> puller.pullBlockIfNotFound(queue, "*", 0, 32),
            () -> pullHook.pullBlockIfNotFound(queue, "*", 0, 32));
        System.out.println("pull: " + pulled.getPullStatus());
        report("pull");
        // The latch lets main wait for the asynchronous pull. It is counted down only on success,
        // so a failed pull leaves the await to run out its 10 seconds.
        final CountDownLatch pulledAsync = new CountDownLatch(1);
        final PullCallback callback = new PullCallback() {
            @Override
            public void onSuccess(PullResult pullResult) {
                pulledAsync.countDown();
            }

            @Override
            public void onException(Throwable e) {
                e.printStackTrace();
            }
        };
        // The anonymous subclass overrides nothing, so every hook method keeps its inherited
        // behaviour.
        final PullCallback_Inspected callbackHook = new PullCallback_Inspected() {
        };
        // The wrapper handed to the client weaves only onSuccess. onException goes straight to
        // callback with no hook involved.
        puller.pull(queue, "*", 0, 32, new PullCallback() {
            @Override
            public void onSuccess(PullResult pullResult) {
                try {
                    // weave can throw a checked exception and onSuccess cannot, so the failure is
                    // caught and printed here rather than rethrown.
                    Inspecter.weave(() -> {
                        callback.onSuccess(pullResult);
                        return null;
                    }, () -> {
                        callbackHook.onSuccess(pullResult);
                        return null;
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Throwable e) {
                callback.onException(e);
            }
        });
        // The boolean from await is ignored, so a pull that never succeeds still reaches its
        // report after 10 seconds, just without anything from the callback.
        pulledAsync.await(10, TimeUnit.SECONDS);
        report("pull callback");
        puller.shutdown();

        final TransactionMQProducer txProducer = new TransactionMQProducer("agent-example-tx-producer");
        txProducer.setNamesrvAddr(namesrv);
        // This listener always commits. The lambda registered below wraps it so that a broker's
        // transaction-state check also passes through checkHook.
        final TransactionCheckListener checkListener = msg -> LocalTransactionState.COMMIT_MESSAGE;
        final TransactionCheckListener_Inspected checkHook = new TransactionCheckListener_Inspected() {
        };
        txProducer.setTransactionCheckListener(msg -> {
            try {
                return Inspecter.weave(() -> checkListener.checkLocalTransactionState(msg),
                    () -> checkHook.checkLocalTransactionState(msg));
            } catch (Exception e) {
                // checkLocalTransactionState cannot declare checked exceptions, so a failure from
                // weave is rethrown with the original as its cause.
                throw new IllegalStateException(e);
            }
        });
        txProducer.start();
        // The type name is used with its declared spelling. Like the plain producer hook, it takes
        // its address from the running producer.
        TransactionMQProducer_Inpsected txHook = new TransactionMQProducer_Inpsected() {
            @Override
            public String getNamesrvAddr() {
                return txProducer.getNamesrvAddr();
            }
        };
        final Message txMessage = new Message(TOPIC, "TagTx", "tx-key", "transactional".getBytes());
        // Both Callables pass a local-transaction callback that always returns COMMIT_MESSAGE,
        // together with a null argument. The result is held as Object and cast on the next line.
        Object txResult = Inspecter.weave(
            () -> txProducer.sendMessageInTransaction(txMessage, (msg, arg) -> LocalTransactionState.COMMIT_MESSAGE, null),
            () -> txHook.sendMessageInTransaction(txMessage, (msg, arg) -> LocalTransactionState.COMMIT_MESSAGE, null));
        System.out.println("transactional send: " + ((SendResult) txResult).getSendStatus());
        report("transactional send");
        txProducer.shutdown();
        producer.shutdown();
    }

    /** A push consumer whose listener runs through its hook; it receives the message once, sends it back and receives it again. */
    static void consume(String namesrv, boolean orderly) throws Exception {
        // Consumed offsets are kept per consumer group, so separate group names let the orderly
        // run read the topic again from the start after the concurrent run.
        final DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(orderly ? "agent-example-orderly" : "agent-example-concurrently");
        consumer.setNamesrvAddr(namesrv);
        // Starting from the first offset lets a group that is new to the broker still see the
        // message sent before it started.
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.subscribe(TOPIC, "TagA");
        final CountDownLatch received = new CountDownLatch(1);
        // This one-element array lets the listener lambda hand the received message back to this
        // method for the send-back. Only element 0 of each batch is kept, and a later delivery
        // overwrites it.
        final MessageExt[] first = new MessageExt[1];
        if (orderly) {
            final MessageListenerOrderly listener = (msgs, context) -> {
                first[0] = msgs.get(0);
                received.countDown();
                return ConsumeOrderlyStatus.SUCCESS;
            };
            final MessageListenerOrderly_Inspected hook = new MessageListenerOrderly_Inspected() {
            };
            // The registered lambda runs the real listener as the original and the hook as the
            // second Callable. It uses the local weave because consumeMessage cannot throw the
            // checked exceptions that Inspecter.weave declares.
            consumer.registerMessageListener((MessageListenerOrderly) (msgs, context) -> weave(
                () -> listener.consumeMessage(msgs, context), () -> hook.consumeMessage(msgs, context)));
        } else {
            final MessageListenerConcurrently listener = (msgs, context) -> {
                first[0] = msgs.get(0);
                received.countDown();
                return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
            };
            final MessageListenerConcurrently_Inspected hook = new MessageListenerConcurrently_Inspected() {
            };
            consumer.registerMessageListener((MessageListenerConcurrently) (msgs, context) -> weave(
                () -> listener.consumeMessage(msgs, context), () -> hook.consumeMessage(msgs, context)));
        }
        consumer.start();
        // This waits up to 30 seconds for the first delivery. On timeout the run fails with an
        // exception instead of printing an empty step.
        if (!received.await(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("nothing consumed");
        }
        report(orderly ? "consume (orderly listener)" : "consume (concurrent listener)");
        // Only the concurrent consumer sends the message back, with delay level 1. The orderly run
        // ends after its consume report.
        if (!orderly) {
            // PluginTest expects the host and port of the send-back's produce external to come
            // from this address.
            DefaultMQPushConsumer_Inspected backHook = new DefaultMQPushConsumer_Inspected() {
                @Override
                public String getNamesrvAddr() {
                    return consumer.getNamesrvAddr();
                }
            };
            Inspecter.weave(() -> {
                consumer.sendMessageBack(first[0], 1);
                return null;
            }, () -> {
                backHook.sendMessageBack(first[0], 1);
                return null;
            });
            report("send back");
        }
        consumer.shutdown();
    }

    /**
     * This bridges checked exceptions for lambdas that cannot declare them. Any exception from
     * Inspecter.weave becomes the cause of an IllegalStateException.
     */
    static <T> T weave(java.util.concurrent.Callable<T> original, java.util.concurrent.Callable<T> hook) {
        try {
            return Inspecter.weave(original, hook);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints what the agent recorded during a step, then forgets it. */
    static void report(String step) {
        Agent agent = Tingyun.getAgent();
        // PluginTest splits the output on a newline followed by a bracket, so this header must
        // stay on its own line, ahead of the lines about externals.
        System.out.println("[" + step + "]");
        for (Agent.External external : agent.getExternals()) {
            System.out.println("  external: " + external);
        }
        System.out.println("  attributes: " + agent.getCustomAttributes());
        System.out.println("  action: " + agent.getAction().getActionName());
        List<?> saved = agent.getAction().getMessageParameters();
        System.out.println("  saved message properties: " + saved);
        // This reset is what confines each printed section to one step. Without it, records from
        // earlier steps would still be listed.
        agent.reset();
    }
}
