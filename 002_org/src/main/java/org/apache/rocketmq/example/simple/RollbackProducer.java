/*
 * Sends a run of messages to one topic through a producer configured by setters, printing where
 * each one landed. Arguments give the name server address, topic, message count, body size in
 * kilobytes and delay between sends. Connect must return 0 before any send, and close is called in
 * either case.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQProducerImpl;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.example.util.Utils;

public class RollbackProducer {

	static AtomicInteger count = new AtomicInteger();

	public static void main(String[] args) throws MQException, InterruptedException {
		//NOTE:compile java program , and run
		//java -cp . RollbackProducer 127.0.0.1:8876 TestTopic2 100 10 1024
		String namesrvAddr;
		String topic;
		int num = 1000;//默认发送消息共计1000条
		int size = 1;//默认每条消息大小为1kb
		int delay = 2000;//默认每条消息发送延迟为2000ms
		namesrvAddr = args.length >= 1 ? args[0] : "203.0.113.17:10811";
		topic = args.length >= 2 ? args[1] : "TestTopic2";
		num = args.length >= 3 ? Integer.parseInt(args[2]) : 1000;
		// The body is 1024*size random characters, so a size of 4 gives a 4096-character body.
		size = args.length >= 4 ? Integer.parseInt(args[3]) : 1;
		delay = args.length >= 5 ? Integer.parseInt(args[4]) : 2000;
		String tag = "";
		MQProducerImpl producer = new MQProducerImpl();
		producer.setProducerGroup("CrmProducerGroup");
		producer.setNameSrvAddr(namesrvAddr);
		producer.setAuthID("admin");
		producer.setAuthPWD("123456");
		producer.setClusterName("defaultMQBrokerCluster");
		producer.setTenantID("defaultMQTenantID");
		producer.setInstanceName("crmInstance");
		// Limit of 5*1024*1024, that is 5242880.
		producer.setMaxMessageSize(5*1024*1024);

		int connect = producer.connect();
		if(connect == 0){
			System.out.println("start producer");
			long startWorkTime = System.currentTimeMillis();
			for(int i = 0; i < num; i++){
				MQSendResult sendResult;
				// Keys run key_0, key_1 and so on, and the tag is the empty string for every
				// message.
				MQMessage message = new MQMessage(topic, "key_"+i, tag, Utils.getRandomString(1024*size).getBytes());
				try {
					sendResult = producer.send(message);
					String content =
							"msgId:"+sendResult.getMessageID()+" ,queueId:"+sendResult.getMessageQueue().getQueueId()+" ,queueOffset:"+sendResult.getQueueOffset();
					System.out.println(content);
					// The delay sits inside the try, so a failed send is followed by the next one
					// at once.
					Thread.sleep(delay);
				} catch (MQException e) {
					e.printStackTrace();
				}
			}
			// The elapsed time includes every delay; for example, 1000 sends with 2000 ms waits
			// add at least 2000000 ms.
			System.out.println("end send and producer cost "+(System.currentTimeMillis()-startWorkTime)+" ms");
		}

		producer.close();


	}

}
