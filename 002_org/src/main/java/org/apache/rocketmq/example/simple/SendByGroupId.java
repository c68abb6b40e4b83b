/*
 * Sends the same message to a fixed topic by group id once a second without end, printing each
 * message id and queue id. Arguments give the server address, a count and the send timeout in
 * milliseconds.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQProducerImpl;

import org.apache.rocketmq.example.util.Utils;

public class SendByGroupId {

	public static void main(String[] args) throws MQException, InterruptedException {
		String namesrvaddr;
		int num = 8;//默认消息数为8
		int timeout = 5000;//默认发送超时为5000ms

		namesrvaddr = args.length >= 1 ? args[0] : "10.142.90.28:8477";
		num = args.length >= 2 ? Integer.parseInt(args[1]) : 8;
		timeout = args.length >= 3 ? Integer.parseInt(args[2]) : 5000;

		MQProducerImpl producer = new MQProducerImpl(namesrvaddr,"ProducerGroupName");
		producer.setInstanceName("instprod1");
		producer.setAuthID("admin123");
    	producer.setAuthPWD("admin123");
    	producer.setClusterName("defaultMQBrokerCluster");
    	producer.setTenantID("defaultMQTenantID");
    	producer.setSendMsgTimeout(timeout);
    	// The compression threshold is Integer.MAX_VALUE, far above this small body.
    	producer.setCompressMsgBodyOverHowmuch(Integer.MAX_VALUE);
    	
		int connect = producer.connect();
		if (connect == 0) {
			// One message object, with a 64-character random string as its last argument, is
			// reused for every send.
			MQMessage message = new MQMessage("testtopicOrder230",null,null,"测试案例test".getBytes(),Utils.getRandomString(64));
			while(true) {
				MQSendResult send = producer.sendByGroupId(message);
				System.out.println("messageId:"+send.getMessageID() + " ,queueId:"+ send.getMessageQueue().getQueueId() );
				Thread.sleep(1000);
			}
		}

		// Reached only when connect returns non-zero, since the send loop has no exit and any
		// exception leaves main.
		producer.close();
	}

}
