package org.apache.rocketmq.common.ext.publish;

import java.util.HashMap;

import org.apache.rocketmq.common.ext.protocol.body.PublishLimit;

/**
 * A publish group and the topics it may send to, each with its tps limit.
 */
public class PublishGroupConfig {
    private String groupName;

    private HashMap<String, PublishLimit> publishMap = new HashMap<String, PublishLimit>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public HashMap<String, PublishLimit> getPublishMap() {
        return publishMap;
    }

    public void setPublishMap(HashMap<String, PublishLimit> publishMap) {
        this.publishMap = publishMap;
    }
}
