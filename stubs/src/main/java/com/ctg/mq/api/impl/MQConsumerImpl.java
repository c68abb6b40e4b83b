/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import com.ctg.mq.api.IMQAckHandler;
import com.ctg.mq.api.IMQBDBPullConsumer;
import com.ctg.mq.api.IMQBDBPushConsumer;
import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.bean.QueryCondition;
import com.ctg.mq.api.bean.QueryResult;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQAckException;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumeListener;
import com.ctg.mq.api.listener.ConsumerQueueListener;
import com.ctg.mq.api.listener.ConsumerQueueStatus;
import com.ctg.mq.api.listener.ConsumerTopicListener;
import com.ctg.mq.api.listener.ConsumerTopicStatus;
import org.apache.rocketmq.client.consumer.DefaultMQPullConsumer;
import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.PullResult;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeOrderlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly;
import org.apache.rocketmq.common.MixAll;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.filter.FilterContext;
import org.apache.rocketmq.common.filter.MessageFilter;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.message.MessageQueue;

/**
 * Pull and push consumer of one group. Pulls keep their own position per queue; an acknowledged
 * message commits the group's offset up to the oldest message still unacknowledged, and a refused
 * one is sent back to the broker, which redelivers it through the group's retry topic. Push
 * listening starts a push consumer of the group (the pull client, if started, is stopped first so
 * that it takes no queues from the push consumer).
 */
public class MQConsumerImpl extends AbstractMQClient implements IMQPullConsumer, IMQPushConsumer,
    IMQBDBPullConsumer, IMQBDBPushConsumer {

    protected String consumerGroup;
    private ConsumeFromWhere consumeFromWhere = ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET;
    private int batchSize;
    private int consumeThreadMin;
    private int consumeThreadMax;
    private int consumeTimeoutInSec;
    private long pullInterval;
    private int pushThresholdForQueue;
    private boolean consumeOrderly;
    private String enalbeCipher;
    private boolean pushOnly;

    private DefaultMQPullConsumer pullConsumer;
    private DefaultMQPushConsumer pushConsumer;
    private final Map<MessageQueue, QueueState> queueStates = new ConcurrentHashMap<MessageQueue, QueueState>();
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final AtomicInteger cursor = new AtomicInteger();
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<String, Subscription>();

    public MQConsumerImpl() {
    }

    public MQConsumerImpl(Properties properties, boolean pushOnly) {
        this.pushOnly = pushOnly;
        readCommon(properties);
        consumerGroup = properties.getProperty("consumerGroupName");
        enalbeCipher = properties.getProperty("EnalbeCipher");
        if (properties.getProperty("consumeFromWhere") != null) {
            consumeFromWhere = ConsumeFromWhere.valueOf(properties.getProperty("consumeFromWhere"));
        }
        batchSize = intValue(properties.getProperty("consumeMessageBatchMaxSize"), 0);
        consumeThreadMin = intValue(properties.getProperty("consumeThreadMin"), 0);
        consumeThreadMax = intValue(properties.getProperty("consumeThreadMax"), 0);
        consumeTimeoutInSec = intValue(properties.getProperty("ctg.mq.consumeTimeoutInSec"), 0);
        pullInterval = intValue(properties.getProperty("pullInterval"), 0);
        pushThresholdForQueue = intValue(properties.getProperty("pushThresholdForQueue"), 0);
        consumeOrderly = Boolean.parseBoolean(properties.getProperty("consumeOrderly"));
    }

    public void setConsumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
    }

    public void setConsumeFromWhere(MQConsumeFromWhere consumeFromWhere) {
        this.consumeFromWhere = ConsumeFromWhere.valueOf(consumeFromWhere.name());
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setConsumeThreadMin(int consumeThreadMin) {
        this.consumeThreadMin = consumeThreadMin;
    }

    public void setConsumeThreadMax(int consumeThreadMax) {
        this.consumeThreadMax = consumeThreadMax;
    }

    public void setConsumeTimeoutInSec(int consumeTimeoutInSec) {
        this.consumeTimeoutInSec = consumeTimeoutInSec;
    }

    public void setEnalbeCipher(String enalbeCipher) {
        this.enalbeCipher = enalbeCipher;
    }

    @Override
    public int connect() throws MQException {
        if (consumerGroup == null || consumerGroup.isEmpty()) {
            return -3;
        }
        if (!nameServerAnswers(nameServer())) {
            return -1;
        }
        if (pushOnly) {
            return 0;
        }
        DefaultMQPullConsumer created = new DefaultMQPullConsumer(consumerGroup);
        configure(created);
        try {
            created.start();
        } catch (Exception e) {
            return -2;
        }
        acceptLoggerLevelChanges(created);
        pullConsumer = created;
        return 0;
    }

    private DefaultMQPullConsumer puller() throws MQException {
        if (pullConsumer == null) {
            throw new MQException(pushConsumer != null ? "consumer is listening" : "consumer is not connected");
        }
        return pullConsumer;
    }

    // ---- pull ----

    private static final class QueueState {
        final ReentrantLock lock = new ReentrantLock();
        final TreeSet<Long> pending = new TreeSet<Long>();
        long next = -1;
    }

    private static final class Route {
        final List<MessageQueue> queues;
        final long fetchedAt = System.currentTimeMillis();

        Route(List<MessageQueue> queues) {
            this.queues = queues;
        }
    }

    private List<MessageQueue> queuesOf(String topic) throws MQException {
        Route route = routes.get(topic);
        if (route == null || System.currentTimeMillis() - route.fetchedAt > 3000) {
            try {
                List<MessageQueue> queues = new ArrayList<MessageQueue>(puller().fetchSubscribeMessageQueues(topic));
                Collections.sort(queues, Comparator.comparing(MessageQueue::getBrokerName)
                    .thenComparingInt(MessageQueue::getQueueId));
                route = new Route(queues);
                routes.put(topic, route);
            } catch (MQException e) {
                throw e;
            } catch (Exception e) {
                throw new MQException("no route of topic " + topic + ": " + e.getMessage(), e);
            }
        }
        return route.queues;
    }

    private QueueState state(MessageQueue mq) {
        return queueStates.computeIfAbsent(mq, k -> new QueueState());
    }

    private List<MQResult> pullMessages(String topic, String tag, int maxNum, int timeout, boolean oneQueue)
        throws MQException {
        String subExpression = tag == null || tag.trim().isEmpty() ? "*" : tag;
        long deadline = System.currentTimeMillis() + timeout;
        List<MQResult> out = new ArrayList<MQResult>();
        while (true) {
            List<MessageQueue> queues = queuesOf(topic);
            int start = cursor.getAndIncrement();
            for (int i = 0; i < queues.size() && out.size() < maxNum; i++) {
                MessageQueue mq = queues.get(Math.floorMod(start + i, queues.size()));
                if (pullQueue(mq, subExpression, maxNum - out.size(), out) && oneQueue) {
                    break;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (!out.isEmpty() || left <= 0) {
                return out;
            }
            try {
                Thread.sleep(Math.min(100, left));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return out;
            }
        }
    }

    /** Pulls from one queue unless another thread is pulling it; true when messages were found. */
    private boolean pullQueue(MessageQueue mq, String subExpression, int maxNum, List<MQResult> out)
        throws MQException {
        QueueState st = state(mq);
        if (!st.lock.tryLock()) {
            return false;
        }
        try {
            DefaultMQPullConsumer consumer = puller();
            if (st.next < 0) {
                long stored = consumer.fetchConsumeOffset(mq, true);
                st.next = stored >= 0 ? stored
                    : consumeFromWhere == ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET ? consumer.maxOffset(mq)
                    : consumer.minOffset(mq);
            }
            PullResult result = consumer.pull(mq, subExpression, st.next, maxNum, 3000);
            boolean found = false;
            synchronized (st) {
                switch (result.getPullStatus()) {
                    case FOUND:
                        for (MessageExt msg : result.getMsgFoundList()) {
                            st.pending.add(msg.getQueueOffset());
                            out.add(toResult(msg, mq));
                        }
                        found = !result.getMsgFoundList().isEmpty();
                        st.next = result.getNextBeginOffset();
                        break;
                    case NO_MATCHED_MSG:
                    case OFFSET_ILLEGAL:
                        st.next = result.getNextBeginOffset();
                        commit(mq, st);
                        break;
                    default:
                        break;
                }
            }
            return found;
        } catch (MQException e) {
            throw e;
        } catch (Exception e) {
            throw new MQException("pull of " + mq + " failed: " + e.getMessage(), e);
        } finally {
            st.lock.unlock();
        }
    }

    private void commit(MessageQueue mq, QueueState st) throws MQException {
        long offset = st.pending.isEmpty() ? st.next : st.pending.first();
        try {
            // answered by the broker before the next commit of the queue, so no older position lands last
            puller().getDefaultMQPullConsumerImpl().getOffsetStore().updateConsumeOffsetToBroker(mq, offset, false);
        } catch (MQException e) {
            throw e;
        } catch (Exception e) {
            throw new MQException("offset commit of " + mq + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public List<MQResult> consumeMessagesByTopic(String topic, String tag, int maxNum, int timeout)
        throws MQException {
        return pullMessages(topic, tag, maxNum, timeout, false);
    }

    @Override
    public List<MQResult> consumeMessagesByQueue(String topic, String tag, int maxNum, int timeout)
        throws MQException {
        return pullMessages(topic, tag, maxNum, timeout, true);
    }

    @Override
    public List<MQResult> consumeSendBackMessage(int maxNum) throws MQException {
        try {
            return pullMessages(MixAll.getRetryTopic(consumerGroup), null, maxNum, 0, false);
        } catch (MQException e) {
            if (pullConsumer == null) {
                throw e;
            }
            return new ArrayList<MQResult>();
        }
    }

    @Override
    public void ackMessage(MQResult result, ConsumeStatus status) throws MQException {
        MessageQueue mq = result.getMessageQueue();
        QueueState st = queueStates.get(mq);
        if (st == null) {
            throw new MQException("message " + result.getMessage().getMessageID() + " was not pulled here");
        }
        synchronized (st) {
            if (!st.pending.contains(result.getMessage().getQueueOffset())) {
                return;
            }
            if (status != ConsumeStatus.CONSUME_SUCCESS) {
                try {
                    puller().sendMessageBack(result.getRawMessage(), 0, null);
                } catch (MQException e) {
                    throw e;
                } catch (Exception e) {
                    throw new MQException("send back of " + result.getMessage().getMessageID() + " failed: "
                        + e.getMessage(), e);
                }
            }
            st.pending.remove(result.getMessage().getQueueOffset());
            commit(mq, st);
        }
    }

    @Override
    public void ackMessages(List<MQResult> results, ConsumeStatus status) throws MQException {
        for (MQResult result : results) {
            ackMessage(result, status);
        }
    }

    @Override
    public QueryResult queryMessage(QueryCondition condition) throws MQException {
        return query(puller(), puller(), condition);
    }

    // ---- push ----

    private static final class Subscription {
        final Object listener;
        final MessageFilter filter;

        Subscription(Object listener, MessageFilter filter) {
            this.listener = listener;
            this.filter = filter;
        }
    }

    /** A tag that names a MessageFilter class gives that filter; any other tag gives null. */
    static MessageFilter filterOf(String tag) throws MQException {
        if (tag == null || !tag.contains(".")) {
            return null;
        }
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class<?> type = Class.forName(tag, true, loader != null ? loader : MQConsumerImpl.class.getClassLoader());
            return (MessageFilter) type.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new MQException("filter class " + tag + " can't be used: " + e.getMessage(), e);
        }
    }

    private synchronized void listen(String topic, String tag, Object listener, boolean orderly)
        throws MQException {
        if (subscriptions.containsKey(topic)) {
            return;
        }
        MessageFilter filter = filterOf(tag);
        String subExpression = filter != null || tag == null || tag.trim().isEmpty() ? "*" : tag;
        try {
            if (pushConsumer == null) {
                if (!pushOnly && pullConsumer == null) {
                    throw new MQException("consumer is not connected");
                }
                if (pullConsumer != null) {
                    pullConsumer.shutdown();
                    pullConsumer = null;
                }
                DefaultMQPushConsumer created = newPushConsumer();
                created.subscribe(topic, subExpression);
                subscriptions.put(topic, new Subscription(listener, filter));
                if (orderly || consumeOrderly) {
                    created.registerMessageListener(new OrderlyDispatch());
                } else {
                    created.registerMessageListener(new ConcurrentDispatch());
                }
                created.start();
                acceptLoggerLevelChanges(created);
                pushConsumer = created;
            } else {
                subscriptions.put(topic, new Subscription(listener, filter));
                pushConsumer.subscribe(topic, subExpression);
            }
        } catch (MQException e) {
            subscriptions.remove(topic);
            throw e;
        } catch (Exception e) {
            subscriptions.remove(topic);
            throw new MQException("listening to " + topic + " failed: " + e.getMessage(), e);
        }
    }

    private DefaultMQPushConsumer newPushConsumer() {
        DefaultMQPushConsumer created = new DefaultMQPushConsumer(consumerGroup);
        configure(created);
        created.setConsumeFromWhere(consumeFromWhere);
        if (batchSize > 0) {
            created.setConsumeMessageBatchMaxSize(batchSize);
        }
        if (consumeThreadMin > 0) {
            created.setConsumeThreadMin(consumeThreadMin);
        }
        if (consumeThreadMax > 0) {
            created.setConsumeThreadMax(Math.max(consumeThreadMax, created.getConsumeThreadMin()));
        }
        if (consumeTimeoutInSec > 0) {
            created.setConsumeTimeout(Math.max(1, (consumeTimeoutInSec + 59) / 60));
        }
        if (pullInterval > 0) {
            created.setPullInterval(pullInterval);
        }
        if (pushThresholdForQueue > 0) {
            created.setPullThresholdForQueue(pushThresholdForQueue);
        }
        return created;
    }

    @Override
    public void listenTopic(String topic, String tag, ConsumerTopicListener listener) throws MQException {
        listen(topic, tag, listener, false);
    }

    @Override
    public void listenTopics(List<String> topics, ConsumerTopicListener listener) throws MQException {
        for (String topic : topics) {
            listen(topic, null, listener, false);
        }
    }

    @Override
    public void listenQueue(String topic, String tag, ConsumerQueueListener listener) throws MQException {
        listen(topic, tag, listener, true);
    }

    @Override
    public void listenTopic(String topic, String tag, ConsumeListener listener) throws MQException {
        listen(topic, tag, listener, false);
    }

    @Override
    public void listenQueue(String topic, String tag, ConsumeListener listener) throws MQException {
        listen(topic, tag, listener, true);
    }

    /** Ack handler of one delivered batch: what is not acknowledged as consumed comes back. */
    private static final class BatchAck implements IMQAckHandler {
        final List<MQResult> retry = new ArrayList<MQResult>();
        final List<MQResult> done = new ArrayList<MQResult>();

        @Override
        public void ackMessage(MQResult result) throws MQAckException {
            done.add(result);
        }

        @Override
        public void ackMessageRetry(MQResult result) throws MQAckException {
            retry.add(result);
        }

        List<MQResult> toRetry(List<MQResult> all) {
            List<MQResult> left = new ArrayList<MQResult>(retry);
            for (MQResult result : all) {
                if (!done.contains(result) && !retry.contains(result)) {
                    left.add(result);
                }
            }
            return left;
        }
    }

    /** The delivered messages that the topic's filter passes, or null when nobody listens. */
    private List<MQResult> accepted(List<MessageExt> msgs, MessageQueue mq, Subscription subscription) {
        List<MQResult> results = new ArrayList<MQResult>();
        FilterContext context = new FilterContext();
        context.setConsumerGroup(consumerGroup);
        for (MessageExt msg : msgs) {
            if (subscription.filter == null || subscription.filter.match(msg, context)) {
                results.add(toResult(msg, mq));
            }
        }
        return results;
    }

    /**
     * Hands a delivered batch to the listener of its topic; true when it is consumed. Messages an
     * ack handler did not acknowledge are sent back when consuming concurrently; in order, the
     * batch is not consumed and comes again.
     */
    private boolean deliver(List<MessageExt> msgs, MessageQueue mq, boolean orderly) {
        Subscription subscription = subscriptions.get(msgs.get(0).getTopic());
        if (subscription == null) {
            return true;
        }
        List<MQResult> results = accepted(msgs, mq, subscription);
        if (results.isEmpty()) {
            return true;
        }
        if (subscription.listener instanceof ConsumerTopicListener) {
            return ((ConsumerTopicListener) subscription.listener).onMessage(results)
                == ConsumerTopicStatus.CONSUME_SUCCESS;
        }
        if (subscription.listener instanceof ConsumerQueueListener) {
            return ((ConsumerQueueListener) subscription.listener).onMessage(results) == ConsumerQueueStatus.SUCCESS;
        }
        BatchAck ack = new BatchAck();
        ((ConsumeListener) subscription.listener).onMessage(results, ack);
        if (orderly) {
            return ack.toRetry(results).isEmpty();
        }
        try {
            for (MQResult result : ack.toRetry(results)) {
                pushConsumer.sendMessageBack(result.getRawMessage(), 0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private final class ConcurrentDispatch implements MessageListenerConcurrently {
        @Override
        public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
            return deliver(msgs, context.getMessageQueue(), false)
                ? ConsumeConcurrentlyStatus.CONSUME_SUCCESS : ConsumeConcurrentlyStatus.RECONSUME_LATER;
        }
    }

    private final class OrderlyDispatch implements MessageListenerOrderly {
        @Override
        public ConsumeOrderlyStatus consumeMessage(List<MessageExt> msgs, ConsumeOrderlyContext context) {
            return deliver(msgs, context.getMessageQueue(), true)
                ? ConsumeOrderlyStatus.SUCCESS : ConsumeOrderlyStatus.SUSPEND_CURRENT_QUEUE_A_MOMENT;
        }
    }

    @Override
    public void close() throws MQException {
        if (pullConsumer != null) {
            pullConsumer.shutdown();
            pullConsumer = null;
        }
        if (pushConsumer != null) {
            pushConsumer.shutdown();
            pushConsumer = null;
        }
    }
}
