/*
 * Builds an in-memory route for one topic served by broker-a with two read and two write queues,
 * plus a publish info that holds one MessageQueue per write queue. It registers both under the
 * topic in a ProducerRunningInfo and prints the formatted report. It then puts a tps limit of 100
 * for the topic into an AllowdProduceTopicListBody, encodes it, decodes the bytes, and prints both
 * the encoded text and the decoded limit. The topic comes from the first argument and defaults to
 * TopicTest.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.rocketmq.client.impl.producer.TopicPublishInfo;
import org.apache.rocketmq.common.ext.protocol.header.AllowdProduceTopicListBody;
import org.apache.rocketmq.common.message.MessageQueue;
import org.apache.rocketmq.common.protocol.route.BrokerData;
import org.apache.rocketmq.common.protocol.route.QueueData;
import org.apache.rocketmq.common.protocol.route.TopicRouteData;

/**
 * Fills a ProducerRunningInfo from a real TopicPublishInfo and TopicRouteData, prints its report,
 * and round-trips it through encode and decode.
 */
public class ProducerRunningInfoExample {
    public static void main(String[] args) {
        String topic = args.length > 0 ? args[0] : "TopicTest";
        TopicRouteData route = new TopicRouteData();
        HashMap<Long, String> addrs = new HashMap<Long, String>();
        addrs.put(0L, "127.0.0.1:10911");
        ArrayList<BrokerData> brokers = new ArrayList<BrokerData>();
        brokers.add(new BrokerData("DefaultCluster", "broker-a", addrs));
        route.setBrokerDatas(brokers);
        QueueData queueData = new QueueData();
        queueData.setBrokerName("broker-a");
        queueData.setReadQueueNums(2);
        queueData.setWriteQueueNums(2);
        // 6 combines RocketMQ's read and write permission bits (4 + 2). The report prints it in
        // the perm column that ProtocolBodyTest checks.
        queueData.setPerm(6);
        ArrayList<QueueData> queues = new ArrayList<QueueData>();
        queues.add(queueData);
        route.setQueueDatas(queues);
        // The route gets an empty filter server table, not a null one.
        route.setFilterServerTable(new HashMap<String, List<String>>());

        TopicPublishInfo publishInfo = new TopicPublishInfo();
        publishInfo.setHaveTopicRouterInfo(true);
        // Adds one queue id per write queue, so with 2 write queues the list holds ids 0 and 1 on
        // broker-a.
        for (int i = 0; i < queueData.getWriteQueueNums(); i++) {
            publishInfo.getMessageQueueList().add(new MessageQueue(topic, "broker-a", i));
        }

        ProducerRunningInfo info = new ProducerRunningInfo();
        info.getProperties().put(ProducerRunningInfo.PROP_NAMESERVER_ADDR, "127.0.0.1:9876");
        info.getProperties().put(ProducerRunningInfo.PROP_CLIENT_VERSION, "V4_9_7");
        info.getTopicPublishInfoTable().put(topic, publishInfo);
        info.getTopicRouteTable().put(topic, route);
        System.out.println(info.formatString());

        AllowdProduceTopicListBody body = new AllowdProduceTopicListBody();
        PublishLimit limit = new PublishLimit();
        limit.setTpsThreshold(100);
        body.getPublishMap().put(topic, limit);
        byte[] bytes = body.encode();
        AllowdProduceTopicListBody decoded = AllowdProduceTopicListBody.decode(bytes, AllowdProduceTopicListBody.class);
        // The encoded bytes are shown as text using the platform's default charset.
        System.out.println("encoded body: " + new String(bytes));
        System.out.println("decoded tps of " + topic + ": " + decoded.getPublishMap().get(topic).getTpsThreshold());
    }
}
