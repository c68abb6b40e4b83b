/*
 * Pulls messages from one topic's queues in an endless loop, acking each one and pausing 3 seconds
 * between messages. Arguments give the server address, topic, group name and batch size. A fresh
 * instance name taken from the clock and consumption from the first offset are set before the
 * factory builds the consumer. The loop runs only when connect returns 0.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;

import java.util.List;
import java.util.Properties;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;

public class RollbackPullTopicConsumerOrderlyV1 {

	/**
	 * Set to each message's queue offset just before that message is acked.
	 */
	static long lastQueueOffset = 0;
	public static void main(String[] args) throws MQException, InterruptedException {

		String namesrvaddr;
		String topic;
		String groupName;
		int batchsize = 10;
		namesrvaddr = args.length >= 1 ? args[0] : "127.0.0.1:8876";
		topic = args.length >= 2 ? args[1] : "TestTopic2";
		groupName = args.length >= 3 ? args[2] : "rollbackTestGroup1";
		// With fewer than four arguments the batch size is 1, not the 10 it was declared with.
		batchsize = args.length >= 4 ? Integer.parseInt(args[3]) : 1;
		
		Properties properties = new Properties();
		//NOTE:just for test
		properties.setProperty("consumerGroupName", groupName);
		properties.setProperty("instanceName", Long.toString(System.currentTimeMillis()));
		properties.setProperty("namesrvAddr",namesrvaddr);
		properties.setProperty("authId", "admin");
		properties.setProperty("authPwd", "123456");

		properties.setProperty("clusterName", "defaultMQBrokerCluster");
		properties.setProperty("tenantID", "defaultMQTenantID");
		properties.setProperty("consumeMessageBatchMaxSize", String.valueOf(batchsize));
		properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());

		IMQPullConsumer consumer = CTGMQFactory.createPullConsumer(properties);
		int connectResult = consumer.connect();
		if(connectResult == 0){
			while (true) {
				try {
					List<MQResult> mqResultList = consumer.consumeMessagesByQueue(topic, null, batchsize, 3000);
					// An empty result goes straight into the next pull.
					if (mqResultList.size() > 0) {
						for (MQResult msg : mqResultList){
							System.out.println("messageid : "+msg.getMessage().getMessageID()+", queueOffset:"+ msg.getMessage().getQueueOffset());
							lastQueueOffset = msg.getMessage().getQueueOffset();
							consumer.ackMessage(msg, ConsumeStatus.CONSUME_SUCCESS);
							// InterruptedException from this sleep is not caught here and leaves
							// main, ending the loop.
							Thread.sleep(3000);
						}
					}
				} catch (MQException e) {
					e.printStackTrace();
					try {
						// After an MQException, waits 3 seconds before pulling again.
						Thread.sleep(3000);
					} catch (InterruptedException e1) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
