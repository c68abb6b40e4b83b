/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.impl;

import java.util.List;
import java.util.Properties;

import com.ctg.mq.api.IMQProducer;
import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendCallback;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.bean.QueryCondition;
import com.ctg.mq.api.bean.QueryResult;
import com.ctg.mq.api.exception.MQException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.MessageQueueSelector;
import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageQueue;

public class MQProducerImpl extends AbstractMQClient implements IMQProducer {
    private String producerGroup;
    private int maxMessageSize;
    private int sendMsgTimeout;
    private int compressMsgBodyOverHowmuch;
    private int sendMaxRetryTimes = -1;
    private DefaultMQProducer producer;

    public MQProducerImpl() {
    }

    public MQProducerImpl(String nameSrvAddr) {
        this.nameSrvAddr = nameSrvAddr;
    }

    public MQProducerImpl(String nameSrvAddr, String producerGroup) {
        this.nameSrvAddr = nameSrvAddr;
        this.producerGroup = producerGroup;
    }

    public MQProducerImpl(Properties properties) {
        readCommon(properties);
        producerGroup = properties.getProperty("producerGroupName");
        maxMessageSize = intValue(properties.getProperty("maxMessageSize"), 0);
        sendMsgTimeout = intValue(properties.getProperty("sendMsgTimeout"), 0);
        compressMsgBodyOverHowmuch = intValue(properties.getProperty("compressMsgBodyOverHowmuch"), 0);
        sendMaxRetryTimes = intValue(properties.getProperty("sendMaxRetryTimes"), -1);
    }

    public void setProducerGroup(String producerGroup) {
        this.producerGroup = producerGroup;
    }

    public void setMaxMessageSize(int maxMessageSize) {
        this.maxMessageSize = maxMessageSize;
    }

    public void setSendMsgTimeout(int sendMsgTimeout) {
        this.sendMsgTimeout = sendMsgTimeout;
    }

    public void setCompressMsgBodyOverHowmuch(int compressMsgBodyOverHowmuch) {
        this.compressMsgBodyOverHowmuch = compressMsgBodyOverHowmuch;
    }

    @Override
    public int connect() throws MQException {
        DefaultMQProducer created = new DefaultMQProducer(groupOrDefault(producerGroup));
        configure(created);
        if (maxMessageSize > 0) {
            created.setMaxMessageSize(maxMessageSize);
        }
        if (sendMsgTimeout > 0) {
            created.setSendMsgTimeout(sendMsgTimeout);
        }
        if (compressMsgBodyOverHowmuch > 0) {
            created.setCompressMsgBodyOverHowmuch(compressMsgBodyOverHowmuch);
        }
        if (sendMaxRetryTimes >= 0) {
            created.setRetryTimesWhenSendFailed(sendMaxRetryTimes);
            created.setRetryTimesWhenSendAsyncFailed(sendMaxRetryTimes);
        }
        if (!nameServerAnswers(created.getNamesrvAddr())) {
            return -1;
        }
        try {
            created.start();
        } catch (Exception e) {
            return -2;
        }
        acceptLoggerLevelChanges(created);
        producer = created;
        return 0;
    }

    private DefaultMQProducer started() throws MQException {
        if (producer == null) {
            throw new MQException("producer is not connected");
        }
        return producer;
    }

    private static Message toMessage(MQMessage message) {
        Message msg = new Message(message.getTopic(), message.getTag(), message.getKey(), message.getBody());
        if (message.getTag() == null || message.getTag().isEmpty()) {
            msg.setTags(null);
        }
        if (message.getKey() == null || message.getKey().isEmpty()) {
            msg.setKeys((String) null);
        }
        return msg;
    }

    private static MQSendResult toResult(SendResult result) {
        return new MQSendResult(result.getMsgId(), result.getMessageQueue(), result.getQueueOffset(),
            result.getSendStatus());
    }

    /** One send through the started producer; a client failure becomes an MQException naming the topic. */
    private interface Send<T> {
        T to(DefaultMQProducer producer) throws Exception;
    }

    private <T> T send(MQMessage message, Send<T> send) throws MQException {
        DefaultMQProducer started = started();
        try {
            return send.to(started);
        } catch (Exception e) {
            throw new MQException("send to " + message.getTopic() + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public MQSendResult send(MQMessage message) throws MQException {
        return send(message, producer -> toResult(producer.send(toMessage(message))));
    }

    @Override
    public void sendAsync(MQMessage message, final MQSendCallback callback) throws MQException {
        send(message, producer -> {
            producer.send(toMessage(message), new SendCallback() {
                @Override
                public void onSuccess(SendResult sendResult) {
                    callback.onSuccess(toResult(sendResult));
                }

                @Override
                public void onException(Throwable e) {
                    callback.onException(e);
                }
            });
            return null;
        });
    }

    @Override
    public void sendOneway(MQMessage message) throws MQException {
        send(message, producer -> {
            producer.sendOneway(toMessage(message));
            return null;
        });
    }

    @Override
    public MQSendResult sendByGroupId(MQMessage message) throws MQException {
        if (message.getGroupId() == null) {
            throw new MQException("message has no group id");
        }
        return send(message, producer -> toResult(producer.send(toMessage(message), new MessageQueueSelector() {
            @Override
            public MessageQueue select(List<MessageQueue> mqs, Message msg, Object groupId) {
                return mqs.get(Math.floorMod(groupId.hashCode(), mqs.size()));
            }
        }, message.getGroupId())));
    }

    @Override
    public QueryResult queryMessage(QueryCondition condition) throws MQException {
        return query(started(), started(), condition);
    }

    @Override
    public void close() throws MQException {
        if (producer != null) {
            producer.shutdown();
            producer = null;
        }
    }
}
