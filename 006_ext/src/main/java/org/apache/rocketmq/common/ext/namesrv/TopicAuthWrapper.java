/*
 * Holds two maps from a string key to a set of group names, one for publish groups and one for
 * subscribe groups, in a body that RemotingSerializable can encode as JSON. The getters and
 * setters pass the map references through without copying them, so a caller's later changes show
 * up here.
 */
package org.apache.rocketmq.common.ext.namesrv;

import java.util.Map;
import java.util.Set;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class TopicAuthWrapper extends RemotingSerializable {
    private Map<String, Set<String>> publishGroups;
    private Map<String, Set<String>> subscribeGroups;

    public Map<String, Set<String>> getPublishGroups() {
        return publishGroups;
    }

    public void setPublishGroups(Map<String, Set<String>> publishGroups) {
        this.publishGroups = publishGroups;
    }

    public Map<String, Set<String>> getSubscribeGroups() {
        return subscribeGroups;
    }

    public void setSubscribeGroups(Map<String, Set<String>> subscribeGroups) {
        this.subscribeGroups = subscribeGroups;
    }

    public TopicAuthWrapper(Map<String, Set<String>> publishGroups,
            Map<String, Set<String>> subscribeGroups) {
        this.publishGroups = publishGroups;
        this.subscribeGroups = subscribeGroups;
    }
}
