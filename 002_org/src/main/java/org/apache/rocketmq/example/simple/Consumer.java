/*
 * Pull consumer that polls a fixed topic for one message at a time with a 30-second wait. It
 * prints each message's reconsume count, id, key and queue offset, then acknowledges it as
 * consumed. All connection settings are fixed in code, and nothing comes from the command line.
 * The loop has no break, so it runs until the process is stopped.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQException;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class Consumer {


	private static AtomicInteger countConsumer = new AtomicInteger(0);

	public static void main(String[] args) throws MQException, InterruptedException {

		int timeout = 3000;

		String topic = "topictest998";

				// 建立
				Properties properties = new Properties();
		properties.setProperty("consumerGroupName", "CBS_GROUP_ORDER_7571");
				properties.setProperty("instanceName", "instanceName——order");
				properties.setProperty("namesrvAddr", "127.0.0.1:8876");
				properties.setProperty("authId", "admin");
				properties.setProperty("authPwd", "your-auth-password");
				properties.setProperty("clusterName", "devMQ");
				properties.setProperty("tenantID", "defaultMQTenantID");
				properties.setProperty("consumeMessageBatchMaxSize", "32");
				// Starting from the first offset makes a new group read the topic's stored
				// backlog.
				properties.setProperty("consumeFromWhere", MQConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
				//创建consumer
				IMQPullConsumer consumer = CTGMQFactory.createPullConsumer(properties);

				//建立连接
				int connectResult = consumer.connect();
				if (connectResult == 0) {
					while (true) {
						try {
							// Each call asks for at most one message and waits up to 30 × 1000 =
							// 30000 ms; an empty list just leads to the next poll.
							List<MQResult> mqResultList = consumer.consumeMessagesByTopic(topic, null, 1, 30 * 1000);
							if (mqResultList.size() > 0) {
								for (MQResult result : mqResultList) {
									// The reconsume count is how many times the message has
									// already been redelivered, and it is 0 on the first delivery.
									System.out.println("date=" + System.currentTimeMillis() + " ,retryTimes=" + result.getMessage().getReconsumeTimes());
									System.out.println("1messageid : " + result.getMessage().getMessageID() + ", messagekey:" + result.getMessage().getKey() + ", messageOffset:" + result.getMessage().getQueueOffset());
									consumer.ackMessage(result, ConsumeStatus.CONSUME_SUCCESS);
								}
							}
						} catch (MQException e) {
                            // After a pull error the loop waits 3 seconds before printing and
                            // retrying, which keeps an unreachable broker from causing a tight
                            // loop.
                            Thread.sleep(3000);
							e.printStackTrace();
						}
					}
				}

	}

}
