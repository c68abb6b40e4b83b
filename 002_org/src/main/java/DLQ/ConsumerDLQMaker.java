/*
 * Runs a push consumer that subscribes to a topic and prints each message it receives, but reports
 * every batch as not consumed, so the broker keeps delivering the messages again. Up to six
 * command-line arguments replace the defaults. The client is built from a Properties object and
 * connected, and it starts listening only when connect returns zero. In RocketMQ a message that
 * keeps being sent back for reconsumption is retried up to its retry limit and then moved to the
 * group's dead-letter topic, where PullConsumerDLQ can read it.
 */
package DLQ;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.listener.ConsumerTopicListener;
import com.ctg.mq.api.listener.ConsumerTopicStatus;

import java.util.List;
import java.util.Properties;

public class ConsumerDLQMaker {
    public static void main(String[] args) throws MQException, InterruptedException {
        String namesrvaddr = args.length >= 1 ? args[0] : "127.0.0.1:8876";
        String topic = args.length >= 2 ? args[1] : "crmDLQ";
        String groupName = args.length >= 3 ? args[2] : "crmDLQConsumerGroup";
        int batchsize = args.length >= 4 ? Integer.parseInt(args[3]) : 32;
        int timeout = args.length >= 5 ? Integer.parseInt(args[4]) : 3000;
        String tag = args.length >= 6 ? args[5] : "";
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName", groupName);
        // The current time in milliseconds gives each run its own instance name, so runs started
        // at different moments register as separate client instances.
        properties.setProperty("instanceName", Long.toString(System.currentTimeMillis()));
        properties.setProperty("namesrvAddr",namesrvaddr);
        properties.setProperty("authId", "admin");
        properties.setProperty("authPwd", "your-auth-password");
        // Starting from the first offset makes a new group read the topic's stored backlog, not
        // only messages that arrive after it connects.
        properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
        IMQPushConsumer consumer =CTGMQFactory.createPushConsumer(properties);
        int connectResult=consumer.connect();
        if (connectResult == 0) {
            while (true) {
                try {
                    consumer.listenTopic(topic, tag, new ConsumerTopicListener() {
                        @Override
                        public ConsumerTopicStatus onMessage(List<MQResult> message) {
                            for(MQResult result:message) {
                                System.out.println(" retry , messageid : "+result.getMessage().getMessageID()+" ,msgKey:"+result.getMessage().getKey()+", content:"+new String(result.getMessage().getBody()));
                            }
                            // Returning RECONSUME_LATER for the whole batch marks every message in
                            // it as failed, and that is what sends them into the retry cycle.
                            return ConsumerTopicStatus.RECONSUME_LATER;
                        }
                    });
                    // Listening goes on in the consumer's own threads; the loop only retries a
                    // failed listen, a second later.
                    break;
                } catch (MQException e) {
                    // A failed listen is printed, and the loop tries to subscribe again after the
                    // pause below.
                    System.out.println(e);
                    Thread.sleep(1000);
                }
            }
        }
    }
}
