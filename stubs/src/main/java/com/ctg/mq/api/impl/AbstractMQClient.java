/* Replaces the message client SDK for this project: written from its callers, it hands on to the RocketMQ 4.9.7 client. */
package com.ctg.mq.api.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQMessageExt;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.bean.QueryCondition;
import com.ctg.mq.api.bean.QueryResult;
import com.ctg.mq.api.exception.MQException;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import io.netty.channel.ChannelHandlerContext;
import org.apache.rocketmq.client.ClientConfig;
import org.apache.rocketmq.client.MQAdmin;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.impl.MQClientManager;
import org.apache.rocketmq.client.impl.factory.MQClientInstance;
import org.apache.rocketmq.common.MixAll;
import org.apache.rocketmq.common.ext.message.MessageConsumeStatus;
import org.apache.rocketmq.common.ext.protocol.ExtRequestCode;
import org.apache.rocketmq.common.ext.protocol.header.ModifyClientLoggerLevelRequestHeader;
import org.apache.rocketmq.common.message.MessageConst;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.message.MessageQueue;
import org.apache.rocketmq.common.protocol.RequestCode;
import org.apache.rocketmq.common.protocol.ResponseCode;
import org.apache.rocketmq.common.protocol.header.QueryConsumerOffsetRequestHeader;
import org.apache.rocketmq.remoting.common.RemotingHelper;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyRemotingClient;
import org.apache.rocketmq.remoting.netty.NettyRequestProcessor;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.slf4j.LoggerFactory;

/**
 * Settings and helpers shared by producers and consumers. Auth id and password, cluster and tenant
 * are carried but checked by nothing here.
 */
public abstract class AbstractMQClient {
    /** When set, this system property replaces every name-server address given in code. */
    public static final String NAMESRV_ADDR_PROPERTY = "mq.namesrvAddr";

    protected String nameSrvAddr;
    protected String instanceName;
    protected String authID;
    protected String authPWD;
    protected String clusterName;
    protected String tenantID;
    protected String vipChannelEnabled;
    protected int clientCallbackExecutorThreads;

    public void setNameSrvAddr(String nameSrvAddr) {
        this.nameSrvAddr = nameSrvAddr;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setAuthID(String authID) {
        this.authID = authID;
    }

    public void setAuthPWD(String authPWD) {
        this.authPWD = authPWD;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public void setTenantID(String tenantID) {
        this.tenantID = tenantID;
    }

    public void setVipChannelEnabled(String vipChannelEnabled) {
        this.vipChannelEnabled = vipChannelEnabled;
    }

    /** The settings every client reads from its Properties. */
    protected void readCommon(Properties properties) {
        nameSrvAddr = properties.getProperty("namesrvAddr");
        instanceName = properties.getProperty("instanceName");
        authID = properties.getProperty("authId");
        authPWD = properties.getProperty("authPwd");
        clusterName = properties.getProperty("clusterName");
        tenantID = properties.getProperty("tenantID");
        vipChannelEnabled = properties.getProperty("VipChannelEnabled");
        clientCallbackExecutorThreads = intValue(properties.getProperty("clientCallbackExecutorThreads"), 0);
    }

    protected String nameServer() {
        return System.getProperty(NAMESRV_ADDR_PROPERTY, nameSrvAddr);
    }

    protected void configure(ClientConfig config) {
        config.setNamesrvAddr(nameServer());
        if (instanceName != null) {
            config.setInstanceName(instanceName);
        }
        if (vipChannelEnabled != null) {
            config.setVipChannelEnabled(Boolean.parseBoolean(vipChannelEnabled));
        }
        if (clientCallbackExecutorThreads > 0) {
            config.setClientCallbackExecutorThreads(clientCallbackExecutorThreads);
        }
    }

    /** True when one of the name servers answers a cluster-info request. */
    protected static boolean nameServerAnswers(String addrs) {
        if (addrs == null || addrs.trim().isEmpty()) {
            return false;
        }
        NettyRemotingClient client = new NettyRemotingClient(new NettyClientConfig());
        client.start();
        try {
            for (String addr : addrs.split(";")) {
                try {
                    RemotingCommand response = client.invokeSync(addr.trim(),
                        RemotingCommand.createRequestCommand(RequestCode.GET_BROKER_CLUSTER_INFO, null), 3000);
                    if (response.getCode() == ResponseCode.SUCCESS) {
                        return true;
                    }
                } catch (Exception e) {
                    // try the next address
                }
            }
            return false;
        } finally {
            client.shutdown();
        }
    }

    /**
     * Lets the broker forward a logger-level change to this client: the named logger takes the
     * level (FATAL, which logback lacks, as ERROR).
     */
    protected static void acceptLoggerLevelChanges(ClientConfig config) {
        MQClientManager.getInstance().getOrCreateMQClientInstance(config).getMQClientAPIImpl().getRemotingClient()
            .registerProcessor(ExtRequestCode.MODIFY_CLIENT_LOGGER_LEVEL, new NettyRequestProcessor() {
                @Override
                public RemotingCommand processRequest(ChannelHandlerContext ctx, RemotingCommand request)
                    throws Exception {
                    ModifyClientLoggerLevelRequestHeader header = (ModifyClientLoggerLevelRequestHeader) request
                        .decodeCommandCustomHeader(ModifyClientLoggerLevelRequestHeader.class);
                    RemotingCommand response = RemotingCommand.createResponseCommand(null);
                    Level level = "FATAL".equals(header.getLoggerLevel()) ? Level.ERROR
                        : Level.toLevel(header.getLoggerLevel(), null);
                    if (level == null) {
                        response.setCode(ResponseCode.SYSTEM_ERROR);
                        response.setRemark("level " + header.getLoggerLevel() + " is not valid");
                        return response;
                    }
                    ((Logger) LoggerFactory.getLogger(header.getLoggerName())).setLevel(level);
                    response.setCode(ResponseCode.SUCCESS);
                    return response;
                }

                @Override
                public boolean rejectRequest() {
                    return false;
                }
            }, null);
    }

    static MQResult toResult(MessageExt msg, MessageQueue queue) {
        String topic = msg.getProperty(MessageConst.PROPERTY_RETRY_TOPIC) != null
            ? msg.getProperty(MessageConst.PROPERTY_RETRY_TOPIC) : msg.getTopic();
        MQMessageExt message = new MQMessageExt(topic, msg.getKeys(), msg.getTags(), msg.getBody(), msg.getMsgId(),
            msg.getQueueId(), msg.getQueueOffset(), msg.getReconsumeTimes(), msg.getBornHostNameString());
        return new MQResult(message, msg, queue);
    }

    /** Messages with the key, each with its consume status for the condition's group when asked. */
    protected QueryResult query(MQAdmin admin, ClientConfig config, QueryCondition condition) throws MQException {
        try {
            org.apache.rocketmq.client.QueryResult found = admin.queryMessage(condition.getTopic(), condition.getKey(),
                condition.getMaxNum(), condition.getBeginTime(), condition.getEndTime());
            MQClientInstance instance = MQClientManager.getInstance().getOrCreateMQClientInstance(config);
            List<MQMessage> list = new ArrayList<MQMessage>();
            for (MessageExt msg : found.getMessageList()) {
                MQMessageExt ext = toResult(msg, null).getMessage();
                if (condition.isNeedQueryStatus() && condition.getGroupName() != null) {
                    ext.setConsumerStatus(consumeStatus(instance, condition.getGroupName(), msg));
                }
                list.add(ext);
            }
            return new QueryResult(list);
        } catch (Exception e) {
            if (e instanceof MQClientException
                && ((MQClientException) e).getResponseCode() == ResponseCode.NO_MESSAGE) {
                return new QueryResult(new ArrayList<MQMessage>());
            }
            throw new MQException("query of key " + condition.getKey() + " failed: " + e.getMessage(), e);
        }
    }

    private static MessageConsumeStatus consumeStatus(MQClientInstance instance, String group, MessageExt msg)
        throws Exception {
        QueryConsumerOffsetRequestHeader header = new QueryConsumerOffsetRequestHeader();
        header.setConsumerGroup(group);
        header.setTopic(msg.getTopic());
        header.setQueueId(msg.getQueueId());
        long consumed;
        try {
            consumed = instance.getMQClientAPIImpl().queryConsumerOffset(
                RemotingHelper.parseSocketAddressAddr(msg.getStoreHost()), header, 3000);
        } catch (org.apache.rocketmq.client.exception.MQBrokerException e) {
            consumed = -1;
        }
        return msg.getQueueOffset() < consumed ? MessageConsumeStatus.CONSUMED : MessageConsumeStatus.TO_CONSUME;
    }

    static int intValue(String value, int defaultValue) {
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }

    static String groupOrDefault(String group) {
        return group == null ? MixAll.DEFAULT_PRODUCER_GROUP + "_" + System.nanoTime() : group;
    }
}
