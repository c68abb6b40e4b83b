/*
 * Extends the standard admin client with the broker extension requests. Each public method fills
 * the matching header, and where a map is sent, an encoded body. It then hands them to invoke,
 * which sends synchronously through the shared client instance's remoting client with a 5000 ms
 * timeout. invoke throws MQBrokerException for any response code other than SUCCESS.
 * modifyClientLoggerLevel first collects master addresses from the topic route or the cluster
 * info, then tries them in order.
 */
package org.apache.rocketmq.tools.ext.admin;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.rocketmq.client.exception.MQBrokerException;
import org.apache.rocketmq.client.impl.MQClientManager;
import org.apache.rocketmq.common.MixAll;
import org.apache.rocketmq.common.ext.protocol.ExtRequestCode;
import org.apache.rocketmq.common.ext.protocol.body.GetConsumeQueueInfoReponseBody;
import org.apache.rocketmq.common.ext.protocol.body.PublishLimit;
import org.apache.rocketmq.common.ext.protocol.body.SubscribeLimit;
import org.apache.rocketmq.common.ext.protocol.header.AddAllowdPublishGroupAllowdTopicRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.AddSubscriptionGroupAllowdTopicRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.AllowdConsumeTopicListBody;
import org.apache.rocketmq.common.ext.protocol.header.AllowdProduceTopicListBody;
import org.apache.rocketmq.common.ext.protocol.header.DeleteConsumerRelationRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.GetCommitlogInfoRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.GetConsumeQueueInfoRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.ModifyClientLoggerLevelRequestHeader;
import org.apache.rocketmq.common.protocol.ResponseCode;
import org.apache.rocketmq.common.protocol.body.ClusterInfo;
import org.apache.rocketmq.common.protocol.route.BrokerData;
import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.RPCHook;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;

/**
 * The RocketMQ admin client with the requests of the broker extensions. Each request goes to the
 * broker address given and returns what the broker answered; an answer other than success throws
 * MQBrokerException.
 */
public class DefaultMQAdminExt extends org.apache.rocketmq.tools.admin.DefaultMQAdminExt {
    private static final long TIMEOUT_MILLIS = 5000;
    /**
     * This is the same hook given to the superclass. It is passed again to
     * getOrCreateMQClientInstance so that invoke looks up the client instance with it.
     */
    private final RPCHook rpcHook;

    public DefaultMQAdminExt(RPCHook rpcHook) {
        super(rpcHook);
        this.rpcHook = rpcHook;
    }

    private RemotingCommand invoke(String addr, int code, CommandCustomHeader header, byte[] body)
        throws Exception {
        // The header object's fields become the command's extension fields when the command is
        // encoded.
        RemotingCommand request = RemotingCommand.createRequestCommand(code, header);
        request.setBody(body);
        RemotingCommand response = MQClientManager.getInstance().getOrCreateMQClientInstance(this, rpcHook)
            .getMQClientAPIImpl().getRemotingClient().invokeSync(addr, request, TIMEOUT_MILLIS);
        // Any non-success code becomes an MQBrokerException carrying the code, the remark and the
        // address. As a result, callers of invoke only ever receive successful responses.
        if (response.getCode() != ResponseCode.SUCCESS) {
            throw new MQBrokerException(response.getCode(), response.getRemark(), addr);
        }
        return response;
    }

    public void addSubscriptionGroupAllowdTopic(String addr, String subscriptionGroup,
        HashMap<String, SubscribeLimit> subscribeMap) throws Exception {
        AddSubscriptionGroupAllowdTopicRequestHeader header = new AddSubscriptionGroupAllowdTopicRequestHeader();
        header.setSubscriptionGroup(subscriptionGroup);
        // the map travels in the body
        header.setSubscribeMap(null);
        AllowdConsumeTopicListBody body = new AllowdConsumeTopicListBody();
        body.setSubscribeMap(subscribeMap);
        invoke(addr, ExtRequestCode.ADD_SUBSCRIPTION_GROUP_ALLOWD_TOPIC, header, body.encode());
    }

    public void addPublishGroupAllowedTopic(String addr, String publishGroup,
        HashMap<String, PublishLimit> publishMap) throws Exception {
        AddAllowdPublishGroupAllowdTopicRequestHeader header = new AddAllowdPublishGroupAllowdTopicRequestHeader();
        header.setPublishGroup(publishGroup);
        // As in addSubscriptionGroupAllowdTopic, the header map is cleared so the limits are sent
        // only in the encoded body.
        header.setPublishMap(null);
        AllowdProduceTopicListBody body = new AllowdProduceTopicListBody();
        body.setPublishMap(publishMap);
        invoke(addr, ExtRequestCode.ADD_PUBLISH_GROUP_ALLOWD_TOPIC, header, body.encode());
    }

    public void delConsumerRelation(String addr, String groupName, String topic, boolean forceDelete)
        throws Exception {
        DeleteConsumerRelationRequestHeader header = new DeleteConsumerRelationRequestHeader();
        header.setGroupName(groupName);
        header.setTopic(topic);
        header.setForceDelete(forceDelete);
        // This request is sent with no body. The primitive forceDelete is boxed into the header's
        // Boolean, so that field is never null here.
        invoke(addr, ExtRequestCode.DELETE_CONSUMER_RELATION, header, null);
    }

    /** The raw commit-log record stored at the physical offset. */
    public byte[] getCommitLogInfo(String addr, long phyOffset) throws Exception {
        GetCommitlogInfoRequestHeader header = new GetCommitlogInfoRequestHeader();
        header.setPhyOffset(phyOffset);
        // The response body is returned without decoding.
        return invoke(addr, ExtRequestCode.GET_COMMITLOG_INFO, header, null).getBody();
    }

    public GetConsumeQueueInfoReponseBody getConsumeQueueInfo(String addr, String topic, int queueId,
        long logicOffset) throws Exception {
        GetConsumeQueueInfoRequestHeader header = new GetConsumeQueueInfoRequestHeader();
        header.setTopic(topic);
        header.setQueueId(queueId);
        header.setLogicOffset(logicOffset);
        // Decodes the response body into GetConsumeQueueInfoReponseBody.
        return GetConsumeQueueInfoReponseBody.decode(
            invoke(addr, ExtRequestCode.GET_CONSUME_QUEUE_INFO, header, null).getBody(),
            GetConsumeQueueInfoReponseBody.class);
    }

    /**
     * Asks the masters (those serving the topic, or all of them without a topic) to forward the
     * change to the client; true once one of them reports that the client applied it.
     */
    public boolean modifyClientLoggerLevel(String group, String topic, String clientId, boolean producer,
        String loggerName, String loggerLevel) throws Exception {
        ModifyClientLoggerLevelRequestHeader header = new ModifyClientLoggerLevelRequestHeader();
        header.setGroup(group);
        header.setTopic(topic);
        header.setClientId(clientId);
        header.setProducer(producer);
        header.setLoggerName(loggerName);
        header.setLoggerLevel(loggerLevel);
        // A LinkedHashSet drops an address that appears more than once. It also keeps the order in
        // which brokers were found, which is the order they are tried below.
        Set<String> masters = new LinkedHashSet<String>();
        if (topic != null) {
            // With a topic, only brokers in that topic's route are collected. The MASTER_ID entry
            // of each broker's address map gives its master.
            for (BrokerData brokerData : examineTopicRouteInfo(topic).getBrokerDatas()) {
                masters.add(brokerData.getBrokerAddrs().get(MixAll.MASTER_ID));
            }
        } else {
            // Without a topic, every broker in the cluster info's address table is collected.
            ClusterInfo clusterInfo = examineBrokerClusterInfo();
            for (BrokerData brokerData : clusterInfo.getBrokerAddrTable().values()) {
                masters.add(brokerData.getBrokerAddrs().get(MixAll.MASTER_ID));
            }
        }
        for (String addr : masters) {
            try {
                // The same header is sent to each broker in turn. The first success returns true,
                // so later masters are not contacted.
                invoke(addr, ExtRequestCode.MODIFY_CLIENT_LOGGER_LEVEL, header, null);
                return true;
            } catch (MQBrokerException e) {
                // not connected to this broker; try the next
            }
        }
        // The method reaches this line when the set is empty or every master answered with a
        // non-success code. Other exceptions, such as those from invokeSync, are not caught here
        // and leave the method.
        return false;
    }
}
