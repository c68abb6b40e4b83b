/*
 * Starts a push consumer that subscribes to one topic and prints every message of each delivered
 * batch. Command-line arguments give the name server address, topic and batch size. These go into
 * a Properties object with fixed account, cluster, tenant, timeout and thread settings, and the
 * factory builds the consumer from it. The listener is registered only after connect returns 0.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumerTopicListener;
import com.ctg.mq.api.listener.ConsumerTopicStatus;

import java.util.List;
import java.util.Properties;

/**
 * push模式，通过设置"ctg.mq.consumeTimeoutInSec"来设置消费超时
 *
 */
public class PushConsumerTimeoutV1 {

	//java -cp . PushConsumerTimeoutV1 127.0.0.1:8876 TopicTest1 ${batchsize}
	public static void main(String[] args) throws MQException {
		String namesrvaddr;
		String topic;
		int batchsize = 10;
		namesrvaddr = args.length >= 1 ? args[0] : "127.0.0.1:8876";
		topic = args.length >= 2 ? args[1] : "TopicTest1";
		// A third argument that is not a whole number makes Integer.parseInt throw
		// NumberFormatException before anything connects; with no third argument the size stays
		// 10.
		batchsize = args.length >= 3 ? Integer.parseInt(args[2]) : 10;
		
		Properties properties = new Properties();
		//NOTE:just for test
		properties.setProperty("consumerGroupName", "testGroupv1");
		properties.setProperty("namesrvAddr",namesrvaddr);
		properties.setProperty("authId", "admin");
		properties.setProperty("authPwd", "123456");
		properties.setProperty("consumeMessageBatchMaxSize", String.valueOf(batchsize));

		properties.setProperty("ctg.mq.consumeTimeoutInSec", String.valueOf(3));

		properties.setProperty("clusterName", "defaultMQBrokerCluster");
		properties.setProperty("tenantID", "defaultMQTenantID");
		properties.setProperty("consumeThreadMin", "1");
		properties.setProperty("consumeThreadMax", "1");


		IMQPushConsumer consumer = CTGMQFactory.createPushConsumer(properties);
		int connectResult = consumer.connect();
		// Any non-zero result skips listenTopic, so main returns without subscribing.
		if(connectResult == 0){
			consumer.listenTopic(topic, null, new ConsumerTopicListener() {
				public ConsumerTopicStatus onMessage(List<MQResult> message) {
					System.out.println("本次消费："+message.size()+"条消息");
					for(MQResult msg: message){
						System.out.println("messageid : "+msg.getMessage().getMessageID()+", messagekey:"+ msg.getMessage().getKey()+", messageTag:"+ msg.getMessage().getTag()+", queueID:"+ msg.getMessage().getQueueId());
					}
					// Every batch is reported as consumed, whatever its contents.
					return ConsumerTopicStatus.CONSUME_SUCCESS;
				}
			});
		}
	}

}
