/*
 * Wraps a RocketMQ push consumer behind this library's own listener, message and setting types.
 * startClient runs the parent start, creates the large-body helper, builds and starts the push
 * consumer, and then authenticates over its remoting client. Each delivered message is converted,
 * its large body downloaded if needed, and passed to the registered listener. A failure or retry
 * answer makes the message be redelivered, optionally on a delay schedule chosen by the caller.
 * Every delivery is also reported as a one-way log message. subscribe must be called before
 * starting, because checkConfig rejects a missing listener.
 */
package com.huawei.it.eip.ump.client.consumer;

import com.huawei.it.eip.ump.client.AbstractClient;
import com.huawei.it.eip.ump.client.admin.UmpAdmin;
import com.huawei.it.eip.ump.client.config.ClientConfigMap;
import com.huawei.it.eip.ump.client.http.HttpFsClient;
import com.huawei.it.eip.ump.client.listener.MessageListener;
import com.huawei.it.eip.ump.common.exception.UmpException;
import com.huawei.it.eip.ump.common.log.LogOperateType;
import com.huawei.it.eip.ump.common.message.Message;
import com.huawei.it.eip.ump.common.util.CommonUtils;
import com.huawei.it.eip.ump.common.util.LogUtils;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageClientExt;
import org.apache.rocketmq.common.message.MessageExt;

/**
 * 客户端消费者
 */

public class Consumer extends AbstractClient implements UmpAdmin {

    /**
     * Set by createConsumer and set back to null by shutdownClient; sendLogMessage and startClient
     * read it, so it is only usable while the client is started.
     */
    private DefaultMQPushConsumer defaultMQPushConsumer;
    // 消息消费模式
    private MessageModel messageModel = MessageModel.CLUSTERING;
    // 消息消费位置
    private String consumeTimestamp = CommonUtils.timeMillisToHumanString3(System.currentTimeMillis() - (1000*60*30));
    /**
     * RocketMQ uses this starting point when the consumer group has no stored offset;
     * consumeTimestamp above, thirty minutes before construction by default, matters only with
     * CONSUME_FROM_TIMESTAMP.
     */
    private ConsumeFromWhere consumeFromWhere = ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET;
    // 消息监听器
    private MessageListener messageListener;
    // 消费者最小线程数
    private int consumeThreadMin = 8;
    // 消费者最大线程数
    private int consumeThreadMax = 32;
    // 消费者组名是否带Tags分组
    private boolean groupWithTags = true;
    // 本地队列缓存消息最大数
    private int pullThresholdForQueue = 1000;
    // 消息拉取间隔
    private long pullInterval = 0;
    // 消费批次大小
    private int consumeMessageBatchMaxSize = 1;
    // 向Broker拉取消息批次大小
    private int pullBatchSize = 32;
    // helper
    protected ConsumerLargeBodyHelper largeBodyHelper = null;
    // 消息重试延迟时间集合
    private DelayTime[] delayTimeArray;
    
    /**
     * Sets the inherited login code for consumers before anything is started.
     */
    public Consumer() {
    	clientLoginCode = 18;
    }
    
    /**
     * Changes the message in place, and the returned reference is the same object. largeBodyHelper
     * must exist first, which startClient ensures by creating it before the push consumer starts.
     * The two large-body properties are removed so the listener sees an ordinary message whose
     * body is the real payload.
     */
    protected Message processMessageBeforeConsume(Message message) throws UmpException {
    	message.setBody( largeBodyHelper.fetchBody(message) ); // 如果是大消息，则需要先下载消息体
    	message.clearProperty("UmpLargeBodySize");
    	message.clearProperty("UmpLargeBodyCompressed");
    	return message;
    }
    
    /**
     * Copies the application id and secret into a new HTTP file client, so the credentials in
     * effect when startClient runs are the ones used for downloads.
     */
    public ConsumerLargeBodyHelper createLargeBodyHelper() {
    	HttpFsClient httpFsClient = new HttpFsClient();
    	httpFsClient.setAppId(getAppId());
    	httpFsClient.setToken(getAppSecret());
    	return new ConsumerLargeBodyHelper(httpFsClient);
    }

    /**
     * Builds the consumer group name as formattedAppId_topic, plus _formattedTags when
     * groupWithTags is on and the formatted tags are not empty; for example app "A", topic "T" and
     * tags "B" give "A_T_B". In clustering mode the instance name gets a fresh UUID on each call,
     * so two starts never share an instance name. The push consumer is only configured here; the
     * caller starts it.
     */
    private DefaultMQPushConsumer createConsumer() throws MQClientException{
    	String appId = getAppId();
        String formatedAppId = CommonUtils.formatAppId(appId);
        String topic = getTopic();
        String tags = getTags();
        String consumerGroup = formatedAppId + "_" + topic;
        if( isGroupWithTags() ) {
        	String formatTags = CommonUtils.formatTags(tags);
        	if( CommonUtils.isNotEmpty(formatTags) ) {
        		consumerGroup = consumerGroup + "_" + formatTags;
        	}
            logger.info("The consumerGroup is starting");
        }
        defaultMQPushConsumer = new DefaultMQPushConsumer(consumerGroup);
        String instanceName = formatedAppId + "_" + CommonUtils.generateUuid();
        
        // A null model counts as clustering here, matching convertMessageModel, which maps null
        // the same way.
        MessageModel messageModel = getMessageModel()==null ? MessageModel.CLUSTERING : getMessageModel();
        // In broadcasting mode the instance name is fixed as group_instanceName, falling back to
        // the client IP when the instance name is empty, so it stays the same across restarts
        // instead of taking a random UUID.
        if( MessageModel.BROADCASTING == messageModel ) {
        	String clientInstanceName = CommonUtils.isEmpty(getInstanceName()) ? getClientIp() : getInstanceName();
        	instanceName = consumerGroup + "_" + clientInstanceName;
		}
        defaultMQPushConsumer.setNamesrvAddr(getConnectorUrl());
        defaultMQPushConsumer.setInstanceName(instanceName);
        // Subscribes with the raw tag expression; only the group name uses the formatted tags.
        defaultMQPushConsumer.subscribe(topic, getTags());
        defaultMQPushConsumer.registerMessageListener(new MessageListenerConcurrently() {
            @Override
            public ConsumeConcurrentlyStatus consumeMessage(final List<MessageExt> msgs, final ConsumeConcurrentlyContext context) {
            	// The batch size is set from consumeMessageBatchMaxSize, which is fixed at 1 and
            	// has no setter, so each call carries exactly one message.
            	MessageExt messageExt = msgs.get(0);
            	// Starting at RECONSUME_LATER means that if conversion, download or the listener
            	// throws, the message is retried rather than acknowledged.
            	ConsumeStatus consumeStatus = ConsumeStatus.RECONSUME_LATER;
            	ConsumeConcurrentlyStatus mqConsumeStatus = ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
            	LogOperateType logOperateType = LogOperateType.RECEIVE_SUCCESS;
                try {
                    Message message = toUmpMessage(messageExt);
                    processMessageBeforeConsume(message);
                    consumeStatus = messageListener.consume(message);
                } catch (Exception e) {
                	consumeStatus = ConsumeStatus.RECONSUME_LATER;
                    logger.error(e.getMessage(), e);
                } finally {
                	// Both an exception and a listener answer of RECONSUME_LATER lead here. A null
                	// answer from the listener is not equal to RECONSUME_LATER, so it is
                	// acknowledged as success.
                	if( ConsumeStatus.RECONSUME_LATER == consumeStatus ){
	                	logOperateType = LogOperateType.RECEIVE_ERROR;
	                	mqConsumeStatus = ConsumeConcurrentlyStatus.RECONSUME_LATER;
	                	// Without a custom schedule the context's delay level is left alone, so
	                	// the broker picks the retry delay. With one, convertDelayTimeLevel can
	                	// return -1, which RocketMQ treats as sending the message straight to the
	                	// dead-letter queue.
	                	if( delayTimeArray!=null && delayTimeArray.length>0 ) {
	                		context.setDelayLevelWhenNextConsume(convertDelayTimeLevel(messageExt.getDelayTimeLevel()));
	                	}
                	}
                    // Runs in finally, so every delivery is logged whether it succeeded or not;
                    // sendLogMessage catches its own send failures, so logging cannot change the
                    // status returned to the broker.
                    sendLogMessage(messageExt, logOperateType);
                }
                return mqConsumeStatus;
            }
        });
        defaultMQPushConsumer.setMessageModel(convertMessageModel(getMessageModel()));
        defaultMQPushConsumer.setConsumeFromWhere(convertConsumeFromWhere(getConsumeFromWhere()));
        // The timestamp is only pushed when non-empty, leaving RocketMQ's own default otherwise.
        if( !CommonUtils.isEmpty(getConsumeTimestamp()) ) {
            defaultMQPushConsumer.setConsumeTimestamp(getConsumeTimestamp());
        }
        defaultMQPushConsumer.setConsumeThreadMin(getConsumeThreadMin());
        defaultMQPushConsumer.setConsumeThreadMax(getConsumeThreadMax());
        defaultMQPushConsumer.setPullThresholdForQueue(getPullThresholdForQueue());
        defaultMQPushConsumer.setPullInterval(getPullInterval());
        defaultMQPushConsumer.setPullBatchSize(getPullBatchSize());
        defaultMQPushConsumer.setConsumeMessageBatchMaxSize(consumeMessageBatchMaxSize);
        // The VIP channel is turned off, so the consumer talks only on the broker's regular port.
        defaultMQPushConsumer.setVipChannelEnabled(false);
        defaultMQPushConsumer.setUseTLS(isEncryptTransport());

        // The client registers itself under RocketMQ's client id so code holding only that id can
        // find this Consumer.
        ClientConfigMap.put(defaultMQPushConsumer.buildMQClientId(), this);

        return defaultMQPushConsumer;
    }

    /**
     * Only stores the listener; a listener set after start is not seen by checkConfig, and a null
     * listener makes checkConfig fail.
     */
    public void subscribe(MessageListener messageListener){
        this.messageListener = messageListener;
    }

    /**
     * 提交消息消费日志
     * @param messageExt
     * @param logOperateType
     */
    private void sendLogMessage(MessageExt messageExt, LogOperateType logOperateType) {
        // Works on a copy of the message properties and adds app, client, group, instance and
        // model fields. The size reported is the body length, or the UmpLargeBodySize property
        // when it is positive. For example, a small pointer body with the property "5242880" is
        // logged as 5242880. For client-side message objects the broker offset id is logged
        // instead of the client id. The log is sent one-way through the factory's internal
        // producer, and a send failure is only logged.
        Map<String, String> userProperties = CommonUtils.mapCoppy(messageExt.getProperties());
        userProperties.put("app_id", getAppId());
        userProperties.put("client_ip_address", getClientIp());
        userProperties.put("consumer_group", defaultMQPushConsumer.getConsumerGroup());
        userProperties.put("consumer_instance", defaultMQPushConsumer.getInstanceName());
        userProperties.put("message_model", String.valueOf(getMessageModel()));
        int messageSize = messageExt.getBody() == null ? 0 : messageExt.getBody().length;
        int largeBodySize = getLargeBodySize(userProperties);
        if( largeBodySize > 0 ) {
        	messageSize = largeBodySize; // 大消息， 取UmpLargeBodySize值
        }

        String mqMsgId = messageExt.getMsgId();
        if( messageExt instanceof MessageClientExt ){
            MessageClientExt messageClientExt = (MessageClientExt)messageExt;
            mqMsgId = messageClientExt.getOffsetMsgId();
        }
        org.apache.rocketmq.common.message.Message logMessage = LogUtils.toLogMessage(userProperties, mqMsgId
                , messageExt.getTopic(), logOperateType, getUmpNamesrvUrls(), messageSize);
        try {
            defaultMQPushConsumer.getDefaultMQPushConsumerImpl().getmQClientFactory().getDefaultMQProducer().sendOneway(logMessage);
        } catch (Exception e1) {
            logger.error("Failed to send log message.", e1);
        }
    }
    
    /**
     * 从属性中获取大消息体大小
     * @param userProperties
     * @return
     */
    protected int getLargeBodySize(Map<String, String> userProperties) {
    	// Returns -1 when the property is missing, empty or not an integer (for example "abc" is
    	// logged and gives -1). The caller only uses values above zero, so "0" also leaves the
    	// body length in place.
    	String largeBodySize = userProperties.get("UmpLargeBodySize");
		if( CommonUtils.isNotEmpty(largeBodySize) ){
			try {
				return Integer.parseInt(largeBodySize);
			} catch (Throwable e) {
				logger.error("getLargeBodySize", e);
			}
    	}
		return -1;
	}
	

    /**
     * 开启客户端
     * @throws MQClientException 
     */
    @Override
	protected void startClient() throws MQClientException {
    	// The order matters. The parent start runs first. The helper must exist before the push
    	// consumer starts, because listener threads call processMessageBeforeConsume as soon as
    	// messages arrive. Authentication comes last, because it uses the remoting client of the
    	// started client factory.
    	super.startClient();
    	largeBodyHelper = createLargeBodyHelper(); // 创建helper
        createConsumer().start();
        // 使用已启动客户端的通信层登录连接器
        authenticateClient(defaultMQPushConsumer.getDefaultMQPushConsumerImpl().getmQClientFactory().getMQClientAPIImpl().getRemotingClient());
    }

    /**
     * 关闭客户端
     */
    @Override
	protected void shutdownClient() {
    	// The null check makes a repeated shutdown a no-op. The factory's scheduler is stopped and
    	// the group unregistered before the consumer itself shuts down. Clearing the field lets a
    	// later start build a fresh push consumer.
    	if(null != defaultMQPushConsumer){
            if(defaultMQPushConsumer.getDefaultMQPushConsumerImpl() != null
                    && defaultMQPushConsumer.getDefaultMQPushConsumerImpl().getmQClientFactory() != null
                    && defaultMQPushConsumer.getDefaultMQPushConsumerImpl().getmQClientFactory().getScheduledExecutorService() != null){
                defaultMQPushConsumer.getDefaultMQPushConsumerImpl().getmQClientFactory().getScheduledExecutorService().shutdown();
                defaultMQPushConsumer.getDefaultMQPushConsumerImpl().getmQClientFactory().unregisterConsumer(defaultMQPushConsumer.getConsumerGroup());
                defaultMQPushConsumer.getDefaultMQPushConsumerImpl().shutdown();
            }
            defaultMQPushConsumer.shutdown();
            defaultMQPushConsumer = null;
        }
    }

    public ConsumeFromWhere getConsumeFromWhere() {
        return consumeFromWhere;
    }

    public void setConsumeFromWhere(ConsumeFromWhere consumeFromWhere) {
        this.consumeFromWhere = consumeFromWhere;
    }

    public String getConsumeTimestamp() {
        return consumeTimestamp;
    }

    public void setConsumeTimestamp(String consumeTimestamp) {
        this.consumeTimestamp = consumeTimestamp;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    /**
     * Passed unchanged to the push consumer as its minimum consume thread count when the consumer
     * is built.
     */
    public int getConsumeThreadMin() {
        return consumeThreadMin;
    }

    public void setConsumeThreadMin(int consumeThreadMin) {
        this.consumeThreadMin = consumeThreadMin;
    }

    public int getConsumeThreadMax() {
        return consumeThreadMax;
    }

    public void setConsumeThreadMax(int consumeThreadMax) {
        this.consumeThreadMax = consumeThreadMax;
    }
    
    public boolean isGroupWithTags() {
		return groupWithTags;
	}

	public void setGroupWithTags(boolean groupWithTags) {
		this.groupWithTags = groupWithTags;
	}

	public int getPullThresholdForQueue() {
		return pullThresholdForQueue;
	}

	public void setPullThresholdForQueue(int pullThresholdForQueue) {
		this.pullThresholdForQueue = pullThresholdForQueue;
	}

	/**
	 * Passed to RocketMQ as the pause between pulls; the default 0 means no pause.
	 */
	public long getPullInterval() {
		return pullInterval;
	}

	public void setPullInterval(long pullInterval) {
		this.pullInterval = pullInterval;
	}
	
	public int getPullBatchSize() {
		return pullBatchSize;
	}

	public void setPullBatchSize(int pullBatchSize) {
		this.pullBatchSize = pullBatchSize;
	}

	/**
	 * Anything other than BROADCASTING, including null, maps to clustering.
	 */
	private org.apache.rocketmq.common.protocol.heartbeat.MessageModel convertMessageModel(MessageModel messageModel) {
    	if( MessageModel.BROADCASTING == messageModel ) {
    		return org.apache.rocketmq.common.protocol.heartbeat.MessageModel.BROADCASTING;
    	}
    	return org.apache.rocketmq.common.protocol.heartbeat.MessageModel.CLUSTERING;
    }
    
    /**
     * Null or CONSUME_FROM_FIRST_OFFSET both map to RocketMQ's first-offset setting.
     */
    private org.apache.rocketmq.common.consumer.ConsumeFromWhere convertConsumeFromWhere(ConsumeFromWhere where) {
    	if( ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET == where ) {
    		return org.apache.rocketmq.common.consumer.ConsumeFromWhere.CONSUME_FROM_LAST_OFFSET;
    	} else if( ConsumeFromWhere.CONSUME_FROM_TIMESTAMP == where ) {
    		return org.apache.rocketmq.common.consumer.ConsumeFromWhere.CONSUME_FROM_TIMESTAMP;
    	}
    	return org.apache.rocketmq.common.consumer.ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET;
    }

	@Override
    protected void checkConfig() throws UmpException {
        super.checkConfig();
        if( messageListener == null ) {
            throw new UmpException("messageListener is required.");
        }
    }
	
	/**
	 * 获取消息重试延迟时间集合
	 * @return
	 */
	public DelayTime[] getDelayTimeArray() {
		if( delayTimeArray!=null && delayTimeArray.length>0 ) {
			return delayTimeArray.clone();
		}
		return null;
	}

	/**
	 * 设置消息重试延迟时间集合
	 * @param delayTimeArray
	 */
	public void setDelayTimeArray(DelayTime[] delayTimeArray) {
		// EnumSet removes duplicates and throws NullPointerException on a null element. Sorting by
		// enum order also sorts by level, because levels rise in declaration order. For example,
		// [T_1_MINUTES, T_10_SECONDS, T_1_MINUTES] is stored as [T_10_SECONDS, T_1_MINUTES]. An
		// empty or null array clears the schedule.
		if( delayTimeArray!=null && delayTimeArray.length>0 ) {
			Set<DelayTime> set = EnumSet.noneOf(DelayTime.class);
			set.addAll(Arrays.asList(delayTimeArray));
			delayTimeArray = set.toArray(new DelayTime[set.size()]);
			Arrays.sort(delayTimeArray);
			this.delayTimeArray = delayTimeArray.clone();
		} else {
			this.delayTimeArray = null;
		}
	}
	
	/**
	 * 根据重试消息里的时间级别（RocketMQ），转换为UMP给的时间级别
	 * @param delayTimeLevel
	 * @return
	 */
	private int convertDelayTimeLevel(int delayTimeLevel) {
		// Picks the first configured level above the message's current level, or -1 once the last
		// configured level is reached. With [T_10_SECONDS(3), T_1_MINUTES(5)], an input of 0 gives
		// 3, 3 gives 5, and 5 gives -1. The 0 result for an empty schedule is never reached from
		// the listener, which checks for a schedule first.
		if( this.delayTimeArray==null || this.delayTimeArray.length==0 ) {
			return 0;
		}
		int max = delayTimeArray[delayTimeArray.length-1].level();
		if( delayTimeLevel >= max ) {
			return -1;
		}
		for (DelayTime dt : delayTimeArray) {
			if( delayTimeLevel < dt.level() ) {
				return dt.level();
			}
		}		
		return delayTimeLevel;
	}

	/**
	 * Prints the parent's text as the toString() entry, so the listener and pull settings are not
	 * shown.
	 */
	@Override
    public String toString() {
        return "Consumer [messageModel=" + messageModel + ", consumeFromWhere="
                + consumeFromWhere + ", consumeThreadMin=" + consumeThreadMin + ", consumeThreadMax=" + consumeThreadMax 
                + ", groupWithTags=" + groupWithTags + ", consumeTimestamp=" + consumeTimestamp
                + ", toString()=" + super.toString() + "]";
    }
	
}
