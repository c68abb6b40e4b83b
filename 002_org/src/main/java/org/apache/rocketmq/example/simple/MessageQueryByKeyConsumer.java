/*
 * Pulls messages one at a time from a topic as a member of the given group and acknowledges them.
 * For each one it queries the broker for the messages that share its key and prints their id,
 * source name, key and consumer status. The arguments give the name server, topic, group, auth id,
 * password and a key; each query uses the key of the message just received. A pull error is
 * printed and followed by a 3-second pause before the next poll. The loop has no break, so the
 * final close runs only when connect fails.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQMessageExt;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.bean.QueryCondition;
import com.ctg.mq.api.bean.QueryResult;
import com.ctg.mq.api.enums.MQConsumeFromWhere;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQConsumerImpl;

import java.util.List;

public class MessageQueryByKeyConsumer {

    public static void main(String[] args) throws MQException {
        String namesrvaddr = args.length >= 1 ? args[0]  : "127.0.0.1:9876";
        String topic       = args.length >= 2 ? args[1]  : "testtopic666";
        String groupName= args.length >= 3 ? args[2]  : "testbugGroupA55";
        String id= args.length >= 4 ? args[3]  : "admin";
        String pwd= args.length >= 5 ? args[4]  : "your-auth-password";
        String key= args.length >= 6 ? args[5]  : "key_6";
        // 建立
        MQConsumerImpl consumer = new MQConsumerImpl();
        consumer.setConsumerGroup(groupName);
        consumer.setNameSrvAddr(namesrvaddr);
        consumer.setAuthID (id);
        consumer.setAuthPWD(pwd);
        consumer.setTenantID("123");
        consumer.setClusterName("DefaultCluster1");
        consumer.setConsumeFromWhere(MQConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.setBatchSize(1);

        //建立连接
        int connectResult = consumer.connect();
        if (connectResult == 0) {
            System.out.println("consumer start!");
            while (true) {
                try {
                    // Uses an empty tag and asks for at most one message per call, waiting up to
                    // 3000 ms.
                    List<MQResult> mqResultList = consumer.consumeMessagesByTopic(topic, "",1,3000);
                    if(mqResultList.size() > 0){
                        System.out.println("本次消费："+mqResultList.size()+"条消息");
                        for(MQResult result:mqResultList) {
                            System.out.println("messageid : "+result.getMessage().getMessageID()+", messagetag:"+result.getMessage().getTag()+", messagekey:"+result.getMessage().getKey()+", messageOffset:"+result.getMessage().getQueueOffset());
                            // Acknowledges the whole returned list; since it was requested with at
                            // most one message, that is normally just this message.
                            consumer.ackMessages(mqResultList, ConsumeStatus.CONSUME_SUCCESS);

                            // 查询消息相关信息
                            QueryCondition  qu = new QueryCondition() ;
                            qu.setKey(result.getMessage().getKey());
                            qu.setTopic(topic);
                            qu.setGroupName(groupName);
                            // Caps the query at 100 matching messages.
                            qu.setMaxNum(100);
                            // Asks the query to include consumption status, which is printed below
                            // through getConsumerStatus.
                            qu.setNeedQueryStatus(true);
                            // Sets the end of the search window to the current moment.
                            qu.setEndTime(System.currentTimeMillis());
                            QueryResult queryResult = consumer.queryMessage(qu);
                            // An empty match list prints "result is null", even though the result
                            // object itself was returned.
                            if (queryResult.getMessageList().size() > 0) {
                                for (int i = 0; i < queryResult.getMessageList().size(); i++) {
                                    // Each element is cast to MQMessageExt to reach its source
                                    // name and consumer status.
                                    System.out.println(((MQMessageExt) queryResult.getMessageList().get(i)).getMessageID() + "_" + ((MQMessageExt) queryResult.getMessageList().get(i)).getSourceName() + "_" +((MQMessageExt) queryResult.getMessageList().get(i)).getKey() + "_" + ((MQMessageExt) queryResult.getMessageList().get(i)).getConsumerStatus());
                                }
                            } else {
                                System.out.println("result is null");
                            }

                            try {
                                // A 2 ms pause between messages spaces out the per-message
                                // queries.
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (MQException e) {
                    e.printStackTrace();
                    try {
                        // A 3-second back-off after a pull error, so a failing broker is not
                        // polled in a tight loop.
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {

                        e.printStackTrace();
                    }
                }
            }

        }

        // 关闭连接
        consumer.close();
    }
}
