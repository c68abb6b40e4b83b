/*
 * Runs an orderly push consumer on one topic and reports any message whose queue offset does not
 * move past the last offset seen on that queue. Arguments give the server address, topic, group
 * and batch size. Fixed settings add a 3-second consume timeout, one consume thread, consumption
 * from the first offset and a per-queue threshold of 100. The listener reads and updates the
 * static map, which is keyed by queue id and shared across all batches.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumerQueueListener;
import com.ctg.mq.api.listener.ConsumerQueueStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;

/**
 * push模式
 *
 */
public class RollbackPushConsumeV1 {

	//每个队列上次消费到的位点，用于检测位点回退
	static Map<Integer, Long> lastQueueOffset = new HashMap<Integer, Long>();
	public static void main(String[] args) throws MQException {
		String namesrvaddr;
		String topic;
		String groupName;
		int batchsize = 10;
		namesrvaddr = args.length >= 1 ? args[0] : "127.0.0.1:8876";
		topic = args.length >= 2 ? args[1] : "TestTopic2";
		groupName = args.length >= 3 ? args[2] : "rollbackTestGroup2";
		// The default batch size is 1; the initial 10 is always overwritten.
		batchsize = args.length >= 4 ? Integer.parseInt(args[3]) : 1;


		Properties properties = new Properties();
		properties.setProperty("consumerGroupName", groupName);
		properties.setProperty("namesrvAddr",namesrvaddr);
		properties.setProperty("authId", "admin");
		properties.setProperty("authPwd", "123456");

		properties.setProperty("clusterName", "defaultMQBrokerCluster");
		properties.setProperty("tenantID", "defaultMQTenantID");
		properties.setProperty("consumeMessageBatchMaxSize", String.valueOf(batchsize));
		properties.setProperty("ctg.mq.consumeTimeoutInSec", String.valueOf(3));
		properties.setProperty("consumeOrderly", "true");
		properties.setProperty("consumeThreadMin", "1");
		properties.setProperty("consumeThreadMax", "1");
		properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
		properties.setProperty("pushThresholdForQueue", "100");

		IMQPushConsumer consumer = CTGMQFactory.createPushConsumer(properties);
		int connectResult = consumer.connect();
		if(connectResult == 0){
			consumer.listenQueue(topic, null, new ConsumerQueueListener() {
				public ConsumerQueueStatus onMessage(List<MQResult> message) {
					for(MQResult msg: message){
						System.out.println("messageid : "+msg.getMessage().getMessageID()+", queueOffset:"+ msg.getMessage().getQueueOffset());
						// An offset equal to or below the previous one of the same queue is reported
						// as a rollback; the first message of a queue has nothing to compare with.
						Long last = lastQueueOffset.get(msg.getMessage().getQueueId());
						// With a stored 5, a new offset of 5 or 4 is reported and 6 is not.
						if(last != null && last >= msg.getMessage().getQueueOffset()) {
							System.out.println(">>>>>>rollback offset ,lastQueueOffset="+last+" ,now queueOffset="+msg.getMessage().getQueueOffset());
						}
						// The map always takes the newest offset, even after a report, so offsets
						// 7, 3, 4 report only 3.
						lastQueueOffset.put(msg.getMessage().getQueueId(), msg.getMessage().getQueueOffset());
					}
					// Rollbacks are only printed; every batch still returns SUCCESS.
					return ConsumerQueueStatus.SUCCESS;
				}
			});
		}
	}

}
