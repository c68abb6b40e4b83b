package stubs.rocketmq;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.broker.client.ClientChannelInfo;
import org.apache.rocketmq.broker.client.ConsumerGroupInfo;
import org.apache.rocketmq.common.ext.protocol.ExtRequestCode;
import org.apache.rocketmq.common.ext.protocol.body.GetConsumeQueueInfoReponseBody;
import org.apache.rocketmq.common.ext.protocol.body.SubscribeLimit;
import org.apache.rocketmq.common.ext.protocol.header.AddAllowdPublishGroupAllowdTopicRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.AddSubscriptionGroupAllowdTopicRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.AllowdConsumeTopicListBody;
import org.apache.rocketmq.common.ext.protocol.header.AllowdProduceTopicListBody;
import org.apache.rocketmq.common.ext.protocol.header.DeleteConsumerRelationRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.GetCommitlogInfoRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.GetConsumeQueueInfoRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.ModifyClientLoggerLevelRequestHeader;
import org.apache.rocketmq.common.ext.publish.PublishGroupConfig;
import org.apache.rocketmq.common.protocol.ResponseCode;
import org.apache.rocketmq.remoting.netty.NettyRequestProcessor;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.MessageStore;
import org.apache.rocketmq.store.SelectMappedBufferResult;

/**
 * Adds to the real in-process RocketMQ broker the processors of the broker-extension requests
 * (codes in 006_ext's ExtRequestCode): a raw commit-log record at a physical offset, consume-queue
 * offsets, the allowed topics with their tps limits per publish and per subscription group (kept in
 * this broker's memory), removing a consumer group's relation to a topic, and a logger-level change
 * forwarded to the client that must apply it.
 */
public class BrokerExtensionProcessor implements NettyRequestProcessor {
    /** What the store writes where no record is: the commit log's blank magic code. */
    private static final int BLANK_MAGIC_CODE = 0xBBCCDDEE ^ 1880681586 + 8;

    private final BrokerController broker;
    private final ConcurrentMap<String, PublishGroupConfig> publishGroupConfigTable =
        new ConcurrentHashMap<String, PublishGroupConfig>();
    private final ConcurrentMap<String, HashMap<String, SubscribeLimit>> subscriptionGroupAllowedTopics =
        new ConcurrentHashMap<String, HashMap<String, SubscribeLimit>>();

    public BrokerExtensionProcessor(BrokerController broker) {
        this.broker = broker;
    }

    /** Registers this processor for every extension request on the broker. */
    public static BrokerExtensionProcessor register(BrokerController broker, ExecutorService executor) {
        BrokerExtensionProcessor processor = new BrokerExtensionProcessor(broker);
        for (int code : new int[] {ExtRequestCode.GET_COMMITLOG_INFO, ExtRequestCode.GET_CONSUME_QUEUE_INFO,
            ExtRequestCode.ADD_SUBSCRIPTION_GROUP_ALLOWD_TOPIC, ExtRequestCode.ADD_PUBLISH_GROUP_ALLOWD_TOPIC,
            ExtRequestCode.DELETE_CONSUMER_RELATION, ExtRequestCode.MODIFY_CLIENT_LOGGER_LEVEL}) {
            broker.getRemotingServer().registerProcessor(code, processor, executor);
        }
        return processor;
    }

    public ConcurrentMap<String, PublishGroupConfig> getPublishGroupConfigTable() {
        return publishGroupConfigTable;
    }

    public ConcurrentMap<String, HashMap<String, SubscribeLimit>> getSubscriptionGroupAllowedTopics() {
        return subscriptionGroupAllowedTopics;
    }

    @Override
    public RemotingCommand processRequest(ChannelHandlerContext ctx, RemotingCommand request) throws Exception {
        RemotingCommand response = RemotingCommand.createResponseCommand(null);
        response.setCode(ResponseCode.SUCCESS);
        switch (request.getCode()) {
            case ExtRequestCode.GET_COMMITLOG_INFO:
                response.setBody(commitLogRecord(((GetCommitlogInfoRequestHeader) request
                    .decodeCommandCustomHeader(GetCommitlogInfoRequestHeader.class)).getPhyOffset()));
                break;
            case ExtRequestCode.GET_CONSUME_QUEUE_INFO:
                response.setBody(consumeQueueInfo((GetConsumeQueueInfoRequestHeader) request
                    .decodeCommandCustomHeader(GetConsumeQueueInfoRequestHeader.class)).encode());
                break;
            case ExtRequestCode.ADD_SUBSCRIPTION_GROUP_ALLOWD_TOPIC:
                subscriptionGroupAllowedTopics.computeIfAbsent(((AddSubscriptionGroupAllowdTopicRequestHeader) request
                    .decodeCommandCustomHeader(AddSubscriptionGroupAllowdTopicRequestHeader.class)).getSubscriptionGroup(),
                    group -> new HashMap<String, SubscribeLimit>())
                    .putAll(AllowdConsumeTopicListBody.decode(request.getBody(), AllowdConsumeTopicListBody.class)
                        .getSubscribeMap());
                break;
            case ExtRequestCode.ADD_PUBLISH_GROUP_ALLOWD_TOPIC:
                PublishGroupConfig config = publishGroupConfigTable.computeIfAbsent(
                    ((AddAllowdPublishGroupAllowdTopicRequestHeader) request
                        .decodeCommandCustomHeader(AddAllowdPublishGroupAllowdTopicRequestHeader.class)).getPublishGroup(),
                    group -> {
                        PublishGroupConfig created = new PublishGroupConfig();
                        created.setGroupName(group);
                        return created;
                    });
                config.getPublishMap().putAll(AllowdProduceTopicListBody.decode(request.getBody(),
                    AllowdProduceTopicListBody.class).getPublishMap());
                break;
            case ExtRequestCode.DELETE_CONSUMER_RELATION:
                return deleteConsumerRelation((DeleteConsumerRelationRequestHeader) request
                    .decodeCommandCustomHeader(DeleteConsumerRelationRequestHeader.class), response);
            case ExtRequestCode.MODIFY_CLIENT_LOGGER_LEVEL:
                return forwardLoggerLevel(request, response);
            default:
                response.setCode(ResponseCode.REQUEST_CODE_NOT_SUPPORTED);
        }
        return response;
    }

    private byte[] commitLogRecord(long phyOffset) {
        MessageStore store = broker.getMessageStore();
        SelectMappedBufferResult result = phyOffset < store.getMaxPhyOffset()
            ? store.selectOneMessageByOffset(phyOffset) : null;
        if (result == null) {
            return java.nio.ByteBuffer.allocate(8).putInt(8).putInt(BLANK_MAGIC_CODE).array();
        }
        try {
            byte[] data = new byte[result.getSize()];
            result.getByteBuffer().get(data);
            return data;
        } finally {
            result.release();
        }
    }

    private GetConsumeQueueInfoReponseBody consumeQueueInfo(GetConsumeQueueInfoRequestHeader header) {
        MessageStore store = broker.getMessageStore();
        GetConsumeQueueInfoReponseBody body = new GetConsumeQueueInfoReponseBody();
        body.setMinLogicOffset(store.getMinOffsetInQueue(header.getTopic(), header.getQueueId()));
        body.setMaxLogicOffset(store.getMaxOffsetInQueue(header.getTopic(), header.getQueueId()));
        body.setPhyOffset(store.getCommitLogOffsetInQueue(header.getTopic(), header.getQueueId(),
            header.getLogicOffset()));
        return body;
    }

    private RemotingCommand deleteConsumerRelation(DeleteConsumerRelationRequestHeader header,
        RemotingCommand response) {
        ConsumerGroupInfo groupInfo = broker.getConsumerManager().getConsumerGroupInfo(header.getGroupName());
        if (!header.getForceDelete() && groupInfo != null && !groupInfo.getChannelInfoTable().isEmpty()
            && groupInfo.getSubscriptionTable().containsKey(header.getTopic())) {
            response.setCode(ResponseCode.SYSTEM_ERROR);
            response.setRemark("consumers of " + header.getGroupName() + " still subscribe " + header.getTopic());
            return response;
        }
        broker.getConsumerOffsetManager().getOffsetTable().remove(header.getTopic() + "@" + header.getGroupName());
        if (groupInfo != null) {
            groupInfo.getSubscriptionTable().remove(header.getTopic());
        }
        return response;
    }

    private RemotingCommand forwardLoggerLevel(RemotingCommand request, RemotingCommand response)
        throws Exception {
        ModifyClientLoggerLevelRequestHeader header = (ModifyClientLoggerLevelRequestHeader) request
            .decodeCommandCustomHeader(ModifyClientLoggerLevelRequestHeader.class);
        Channel channel = null;
        if (header.getProducer()) {
            channel = broker.getProducerManager().findChannel(header.getClientId());
        } else {
            ConsumerGroupInfo groupInfo = broker.getConsumerManager().getConsumerGroupInfo(header.getGroup());
            ClientChannelInfo info = groupInfo == null ? null : groupInfo.findChannel(header.getClientId());
            channel = info == null ? null : info.getChannel();
        }
        if (channel == null) {
            response.setCode(ResponseCode.SYSTEM_ERROR);
            response.setRemark("no client " + header.getClientId() + " in group " + header.getGroup());
            return response;
        }
        RemotingCommand forward = RemotingCommand.createRequestCommand(ExtRequestCode.MODIFY_CLIENT_LOGGER_LEVEL, header);
        RemotingCommand answer = broker.getBroker2Client().callClient(channel, forward);
        response.setCode(answer.getCode());
        response.setRemark(answer.getRemark());
        return response;
    }

    @Override
    public boolean rejectRequest() {
        return false;
    }
}
