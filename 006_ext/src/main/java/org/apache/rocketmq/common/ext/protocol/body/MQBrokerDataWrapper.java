/*
 * Bundles a snapshot of broker-side state into one JSON-serializable body. It holds a version
 * string, a server sequence, and five ConcurrentMap tables for topic configs, subscription group
 * configs, publish group configs, producer connections and consumer connections. The class only
 * stores references: every field starts null and each setter assigns the given map as is. The
 * wrapper therefore shares each map with whoever built it, and later changes to that map show
 * through the getters.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import java.util.concurrent.ConcurrentMap;

import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.ext.publish.PublishGroupConfig;
import org.apache.rocketmq.common.protocol.body.ConsumerConnection;
import org.apache.rocketmq.common.protocol.body.ProducerConnection;
import org.apache.rocketmq.common.subscription.SubscriptionGroupConfig;
import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class MQBrokerDataWrapper extends RemotingSerializable {
    /**
     * Version text as set by the caller; nothing here parses or compares it.
     */
    private String MQVersion;

    /**
     * seq表示server的连接序号(第n次连上server)
     */
    private String serverSeq;
    /**
     * Each table is keyed by a String, and the concrete map type is chosen by whoever calls the
     * setter, so null-key and null-value rules follow that map.
     */
    private ConcurrentMap<String, TopicConfig> topicConfigTable;
    private ConcurrentMap<String, SubscriptionGroupConfig> subscriptionGroupConfigTable;
    private ConcurrentMap<String, PublishGroupConfig> publishGroupConfigTable;
    private ConcurrentMap<String, ProducerConnection> producerConnections;
    private ConcurrentMap<String, ConsumerConnection> consumerConnections;

    public String getServerSeq() {
        return serverSeq;
    }

    /**
     * serverSeq is kept as a String, so any connection count must be parsed by the reader.
     */
    public void setServerSeq(String serverSeq) {
        this.serverSeq = serverSeq;
    }

    public String getMQVersion() {
        return MQVersion;
    }

    public void setMQVersion(String MQVersion) {
        this.MQVersion = MQVersion;
    }

    public ConcurrentMap<String, TopicConfig> getTopicConfigTable() {
        return topicConfigTable;
    }

    public void setTopicConfigTable(ConcurrentMap<String, TopicConfig> topicConfigTable) {
        this.topicConfigTable = topicConfigTable;
    }

    public ConcurrentMap<String, SubscriptionGroupConfig> getSubscriptionGroupConfigTable() {
        return subscriptionGroupConfigTable;
    }

    public void setSubscriptionGroupConfigTable(
            ConcurrentMap<String, SubscriptionGroupConfig> subscriptionGroupConfigTable) {
        this.subscriptionGroupConfigTable = subscriptionGroupConfigTable;
    }

    public ConcurrentMap<String, ProducerConnection> getProducerConnections() {
        return producerConnections;
    }

    public void setProducerConnections(ConcurrentMap<String, ProducerConnection> producerConnections) {
        this.producerConnections = producerConnections;
    }

    public ConcurrentMap<String, ConsumerConnection> getConsumerConnections() {
        return consumerConnections;
    }

    public void setConsumerConnections(ConcurrentMap<String, ConsumerConnection> consumerConnections) {
        this.consumerConnections = consumerConnections;
    }

    public ConcurrentMap<String, PublishGroupConfig> getPublishGroupConfigTable() {
        return publishGroupConfigTable;
    }

    public void setPublishGroupConfigTable(
            ConcurrentMap<String, PublishGroupConfig> publishGroupConfigTable) {
        this.publishGroupConfigTable = publishGroupConfigTable;
    }
}
