/*
 * Holds broker statistics keyed by broker name and combines results from several sources through
 * merge.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import java.util.HashMap;

import org.apache.rocketmq.common.protocol.body.BrokerStatsData;
import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class TopicQueueStatsItem extends RemotingSerializable{

    HashMap<String /*brokername*/, BrokerStatsData> topicQueueTable = new HashMap<String, BrokerStatsData>();

    public HashMap<String, BrokerStatsData> getTopicQueueTable() {
        return topicQueueTable;
    }

    public void setTopicQueueTable(HashMap<String, BrokerStatsData> topicQueueTable) {
        this.topicQueueTable = topicQueueTable;
    }

    /**
     * putAll lets incoming entries replace same-named ones, e.g. {a:X} merged with {a:Y, b:Z}
     * becomes {a:Y, b:Z}; a null argument throws.
     */
    public void merge(TopicQueueStatsItem topicQueueStatsItem){
        topicQueueTable.putAll(topicQueueStatsItem.getTopicQueueTable());
    }
}
