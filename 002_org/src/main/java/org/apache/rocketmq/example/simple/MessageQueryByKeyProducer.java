/*
 * Looks up messages by key without consuming anything. It connects a producer, builds a query for
 * the given key, topic and group, and prints the id, source name, key and consumer status of up to
 * 100 matches before closing. If connect fails, it prints the code and closes at once, returning
 * before any query is made.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.bean.MQMessageExt;
import com.ctg.mq.api.bean.QueryCondition;
import com.ctg.mq.api.bean.QueryResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQProducerImpl;

public class MessageQueryByKeyProducer {
    public static void main(String[] args) throws  MQException{
        String namesrvaddr = args.length >= 1 ? args[0]  : "127.0.0.1:9876";
        String topic       = args.length >= 2 ? args[1]  : "testtopic666";
        String groupName= args.length >= 3 ? args[2]  : "testbugGroupA553";
        String id= args.length >= 4 ? args[3]  : "admin";
        String pwd= args.length >= 5 ? args[4]  : "your-auth-password";
        String key= args.length >= 6 ? args[5]  : "key_6";

        // 建立连接producer
        MQProducerImpl producer = new MQProducerImpl(namesrvaddr);
        producer.setAuthID(id);
        producer.setAuthPWD(pwd);
        producer.setTenantID("123");
        producer.setClusterName("DefaultCluster1");

        //建立连接
        int connectResult = producer.connect();
        if (connectResult == 0) {
            System.out.println("consumer start!");
        } else {
            System.out.println("connect failed, code:" + connectResult);
            producer.close();
            return;
        }

        // 查询消息相关信息
        QueryCondition  qu = new QueryCondition() ;
        qu.setKey(key);
        qu.setTopic(topic);
        // The group name sets which group's consumption status the query reports for each match.
        qu.setGroupName(groupName);
        qu.setMaxNum(100);
        qu.setNeedQueryStatus(true);
        // The search window ends at the current moment, so messages sent after this line are not
        // found.
        qu.setEndTime(System.currentTimeMillis());
        QueryResult queryResult = producer.queryMessage(qu);
        // An empty match list prints "result is null" instead of any rows.
        if (queryResult.getMessageList().size() > 0) {
            for (int i = 0; i < queryResult.getMessageList().size(); i++) {
                    System.out.println(((MQMessageExt) queryResult.getMessageList().get(i)).getMessageID() + "_" + ((MQMessageExt) queryResult.getMessageList().get(i)).getSourceName() + "_" +((MQMessageExt) queryResult.getMessageList().get(i)).getKey() + "_" + ((MQMessageExt) queryResult.getMessageList().get(i)).getConsumerStatus());
            }
        } else {
            System.out.println("result is null");
        }

         // 关闭连接
        producer.close();
    }
}
