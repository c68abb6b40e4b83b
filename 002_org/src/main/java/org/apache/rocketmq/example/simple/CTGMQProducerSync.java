/*
 * Load-test producer that sends num messages of random text to one topic synchronously. It pauses
 * between sends and, for each success, prints the broker name, queue id and queue offset where the
 * message landed. Ten positional arguments replace the defaults: name server, auth id, password,
 * cluster, tenant, topic, count, size in units of 1024 characters, tag and pause. The producer is
 * configured through a Properties object and connected, is used only if connect returns zero, and
 * is closed afterwards in either case.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQProducer;
import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.rocketmq.example.util.Utils;

public   class CTGMQProducerSync {
	
	/**
	 * Goes up only after a send succeeds, so the printed "NO n" skips failed attempts.
	 */
	static   AtomicInteger count = new AtomicInteger();
	
	public  static  void main(String[] args) throws MQException    

	 {  
		 // These three are read from positions 7 to 9 before the earlier ones; only the positions
		 // matter, so args[7] = "2" gives bodies of 2048 characters.
		 int size      = args.length >= 8 ? Integer.parseInt(args[7]) : 1;
		 String tag        = args.length >= 9 ? args[8]             : "";
		 int sleep         = args.length >= 10 ? Integer.parseInt(args[9]) : 100;
		 String  namesrvAddr   = args.length >= 1 ? args[0]  : "10.142.233.65:8477";		 
		 String  authID    = args.length >= 2 ? args[1]  : "admin";		 
		  String  authPwd    = args.length >= 3 ? args[2]  : "your-auth-password";		 
		  String  clusterName = args.length >= 4 ? args[3]  : "devMQ";		 
		  String  tenantID = args.length >= 5 ? args[4]  : "defaultMQTenantID";		 

		  String topic      = args.length >= 6 ? args[5] : "testbugTopic1";
		  // With the default count of 10000000 and the default 100 ms pause, the sleeps alone add
		  // up to 1,000,000 seconds, about 11.6 days.
		  int num           = args.length >= 7 ? Integer.parseInt(args[6]) : 10000000;
		
		  IMQProducer producer=null;
		  Properties properties = new Properties();
		    properties.setProperty("producerGroupName", "stest-p-" +  System.currentTimeMillis());
		    properties.setProperty("instanceName", Long.toString(System.currentTimeMillis()));
		    properties.setProperty("namesrvAddr", namesrvAddr);
		    properties.setProperty("authId", authID);
		    properties.setProperty("authPwd", authPwd);
		    properties.setProperty("clusterName", clusterName);
		    properties.setProperty("tenantID", tenantID);
		    properties.setProperty("maxMessageSize", "5242880");
		    properties.setProperty("sendMaxRetryTimes", "5");
		    properties.setProperty("sendMsgTimeout", String.valueOf(5000));
		    properties.setProperty("compressMsgBodyOverHowmuch", String.valueOf(4 * 1024));

		  // In RocketMQ the VIP channel is a second broker port; turning it off keeps the client
		  // on the broker's main port.
		  properties.setProperty("VipChannelEnabled", "false");
		
		    // 创建producer
		    producer = CTGMQFactory.createProducer(properties);

		                  // 建立连接
		                int connect = producer.connect();
		                if (connect == 0) {
		                    System.out.println("start producer");
		                    long startWorkTime = System.currentTimeMillis();
		                    // 发送消息
		                    for (int i = 0; i < num; i++) {

		         		       // The key is the one-based send index as text: "1", "2", "3" and so
		         		       // on.
		         		       MQMessage message = new MQMessage(topic,""+(i + 1),tag,null);
		            	       // The body is 1024 × size random characters, so size 4 gives 4096
		            	       // characters.
		            	       message.setBody(Utils.getRandomString(1024 * size).getBytes());
		                       try {
		                           MQSendResult result = producer.send(message);
		                           String content = "NO " + count.addAndGet(1) + " ,brokerName:" + result.getMessageQueue().getBrokerName() + " ,queue:" + result.getMessageQueue().getQueueId()+ " ,QueueOffset:" + result.getQueueOffset();
		                           System.out.println(content);
		                           // The pause follows successful sends only; after a failure the
		                           // loop goes straight on to the next message.
		                           Thread.sleep(sleep);
		                       } catch (MQException | InterruptedException e) {
		                           e.printStackTrace();
		                       }
		                    }
		                    System.out.println("end send and producer cost " + (System.currentTimeMillis() - startWorkTime) + " ms");
		                }

		                // 关闭连接
		                producer.close();
	   }
 
}
