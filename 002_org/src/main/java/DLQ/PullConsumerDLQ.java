/*
 * Drains the dead-letter topic of a chosen consumer group with a pull consumer. It polls in a loop
 * with no break, acknowledges each returned message as consumed, and prints its id, key and body.
 * The arguments give the name server, the target group whose dead letters are read, the batch
 * size, the poll timeout and the tag. The reader joins under its own fixed group name, which is
 * separate from the target group.
 */
package DLQ;

import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.exception.MQException;

import java.util.List;
import java.util.Properties;

public class PullConsumerDLQ {
    public static void main(String[] args) throws MQException {
        String namesrvaddr = args.length >= 1 ? args[0]  : "127.0.0.1:8876";
        String targetConsumerGroup= args.length >= 2 ? args[1] : "crmDLQConsumerGroup";
        int batchsize = args.length >= 3 ? Integer.parseInt(args[2]) : 1;
        int timeout = args.length >= 4 ? Integer.parseInt(args[3]) : 5000;
        String tag = args.length >= 5 ? args[4] : "";
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName", "DLQ_Consumer");
        properties.setProperty("instanceName", Long.toString(System.currentTimeMillis()));
        properties.setProperty("namesrvAddr",namesrvaddr);
        properties.setProperty("authId", "admin");
        properties.setProperty("authPwd", "your-auth-password");
        properties.setProperty("consumeFromWhere", ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET.name());
        properties.setProperty("clientCallbackExecutorThreads", "4");
        IMQPullConsumer consumer =CTGMQFactory.createPullConsumer(properties);
        int connectResult=consumer.connect();
        if (connectResult == 0) {
            while (true) {
                try {
                    // RocketMQ names a group's dead-letter topic "%DLQ%" followed by the group
                    // name, so the default target reads %DLQ%crmDLQConsumerGroup. Each call waits
                    // up to timeout ms for at most batchsize messages.
                    List<MQResult> mqResultList = consumer.consumeMessagesByTopic("%DLQ%" + targetConsumerGroup, tag, batchsize, timeout);
                    if(mqResultList.size() > 0){
                        for(MQResult result:mqResultList) {
                            // Each message is acknowledged before it is printed, so the ack has
                            // already been sent even if printing then fails.
                            consumer.ackMessage(result, ConsumeStatus.CONSUME_SUCCESS);
                           System.out.println(" success , messageid : "+result.getMessage().getMessageID()+" ,msgKey:"+result.getMessage().getKey()+", content:"+new String(result.getMessage().getBody()));

                        }
                    }
                } catch (MQException e) {
                    // On a pull error the exception is printed and the loop polls again at once,
                    // with no pause.
                    System.out.println(e);
                }
            }
        }
    }
}
