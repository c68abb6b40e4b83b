/*
 * Gathers a producer's runtime snapshot, made of string properties, per-topic publish info,
 * per-topic route data and optional thread dump text, and formatString renders it into one
 * human-readable report. The caller fills the tables through the setters or through the live map
 * references that the getters return. formatString reads them in a fixed order: properties,
 * publish info, route data, then jstack. It builds the text in a single StringBuilder and does not
 * change any field.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.rocketmq.client.impl.producer.TopicPublishInfo;
import org.apache.rocketmq.common.message.MessageQueue;
import org.apache.rocketmq.common.protocol.route.BrokerData;
import org.apache.rocketmq.common.protocol.route.QueueData;
import org.apache.rocketmq.common.protocol.route.TopicRouteData;
import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class ProducerRunningInfo extends RemotingSerializable {

    /**
     * Both constants equal their own names and are also returned by the static getters below.
     */
    public static final String PROP_NAMESERVER_ADDR = "PROP_NAMESERVER_ADDR";

    public static final String PROP_CLIENT_VERSION = "PROP_CLIENT_VERSION";
    /**
     * Starts empty, not null, so formatString can iterate it without a check unless setProperties
     * is passed null.
     */
    private Properties properties = new Properties();

    /**
     * Both tables are package-private and start as empty ConcurrentHashMaps. A new instance
     * therefore formats to just the properties header, plus jstack if it is set.
     */
    ConcurrentMap<String, TopicPublishInfo> topicPublishInfoTable =
            new ConcurrentHashMap<String, TopicPublishInfo>();

    ConcurrentMap<String, TopicRouteData>
            topicRouteTable = new ConcurrentHashMap<String, TopicRouteData>();

    private String jstack;

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public String getJstack() {
        return jstack;
    }

    public void setJstack(String jstack) {
        this.jstack = jstack;
    }

    public ConcurrentMap<String, TopicPublishInfo> getTopicPublishInfoTable() {
        return topicPublishInfoTable;
    }

    public void setTopicPublishInfoTable(
            ConcurrentMap<String, TopicPublishInfo> topicPublishInfoTable) {
        this.topicPublishInfoTable = topicPublishInfoTable;
    }

    public ConcurrentMap<String, TopicRouteData> getTopicRouteTable() {
        return topicRouteTable;
    }

    public void setTopicRouteTable(ConcurrentMap<String, TopicRouteData> topicRouteTable) {
        this.topicRouteTable = topicRouteTable;
    }

    public static String getPropNameserverAddr() {
        return PROP_NAMESERVER_ADDR;
    }

    public static String getPropClientVersion() {
        return PROP_CLIENT_VERSION;
    }

    public String formatString() {
        StringBuilder sb = new StringBuilder();

        sb.append("#Producer Properties#\n");
        // Properties is a Hashtable, so entries come out in hash order rather than insertion
        // order. Each key is padded to 40 characters: for example, the 19-character key
        // PROP_CLIENT_VERSION is followed by 21 spaces, then ": " and the value.
        Iterator<Map.Entry<Object, Object>> it = this.properties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Object> next = it.next();
            String item = String.format("%-40s: %s\n", next.getKey().toString(), next.getValue().toString());
            sb.append(item);
        }

        Iterator<String> itTopic = topicPublishInfoTable.keySet().iterator();
        while (itTopic.hasNext()) {
            String topic = itTopic.next();
            TopicPublishInfo topicPublishInfo = topicPublishInfoTable.get(topic);
            sb.append(String.format("\n#Producer Topic[%s] PublishInfo#\n", topic));
            String item =
                    String.format("orderTopic: %s\n", topicPublishInfo.isOrderTopic());
            sb.append(item);
            item =
                    String.format("haveTopicRouterInfo: %s\n",
                            topicPublishInfo.isHaveTopicRouterInfo());
            sb.append(item);
            item =
                    String.format("sendWhichQueue: %s\n",
                            topicPublishInfo.getSendWhichQueue());
            sb.append(item);
            sb.append(String
                    .format("%-32s  %-32s  %-4s\n", "#Topic", "#Broker Name", "#QID"));
            // Writes one row per MessageQueue: the topic and broker name padded to 32 characters
            // and the queue ID padded to 4, with two spaces between columns.
            Iterator<MessageQueue> itMq =
                    topicPublishInfo.getMessageQueueList().iterator();
            while (itMq.hasNext()) {
                MessageQueue messageQueue = itMq.next();
                item =
                        String.format("%-32s  %-32s  %-4d \n", messageQueue.getTopic(),
                                messageQueue.getBrokerName(), messageQueue.getQueueId());
                sb.append(item);
            }
            // Each topic block ends with a closing marker so blocks can be told apart in the
            // report.
            sb.append(String.format("\n===Producer Topic[%s] PublishInfo over#\n", topic));
        }

        /**
         * topicRouterData info
         */
        Iterator<String> itRouteTopic = topicRouteTable.keySet().iterator();
        while (itRouteTopic.hasNext()) {
            String topic = itRouteTopic.next();
            TopicRouteData topicRouteData = topicRouteTable.get(topic);
            sb.append(String.format("\n\n#Producer Topic[%s] topicRouteData#\n", topic));

            sb.append(
                    String.format("\n#orderTopicConf : %s#\n", topicRouteData.getOrderTopicConf())
            );

            sb.append(
                    String.format("\n#Filter Server : %s#\n", topicRouteData.getFilterServerTable())
            );

            sb.append(
                    String.format("\n#BrokerData\n brokername  brokerId  brokeraddr: #\n")
            );

            // Writes one row per broker address, so a BrokerData with IDs 0 and 1 produces two
            // rows that share the broker name.
            for (BrokerData bd : topicRouteData.getBrokerDatas()) {
                for (Long key : bd.getBrokerAddrs().keySet()) {
                    String item = String.format(
                            "%-32s  %-4d  %-32s \n",
                            bd.getBrokerName(), key, bd.getBrokerAddrs().get(key));
                    sb.append(item);
                }
            }

            sb.append(
                    String.format("\n\n#QueueData\nbrokername  readQueueNums writeQueueNums perm topicSynFlag: #\n"));

            // The %s conversions also accept the numeric queue counts and perm value and print
            // them in decimal.
            for (QueueData qd : topicRouteData.getQueueDatas()) {
                String item = String.format(
                        "%-32s %-10s %-10s %-10s %-10s \n",
                        qd.getBrokerName(), qd.getReadQueueNums(), qd.getWriteQueueNums(), qd.getPerm(), qd.getTopicSysFlag()
                );
                sb.append(item);
            }

            sb.append(String.format("\n===Producer Topic[%s] topicRouteData over#\n", topic));
        }

        // The thread dump section is written only when jstack was set to a non-null value.
        if (jstack != null) {
            sb.append("\n#Producer jstack#\n");
            sb.append(jstack);
        }

        return sb.toString();
    }
}
