/*
 * Starts push consumption on MultiTopicGroup_2_0 and MultiTopicGroup_2_1 by calling test on one
 * consumer instance once per topic, in turn, with the same group and credentials.
 */
package org.apache.rocketmq.example.stabilitytest.service;

public class TestPushToTopics {
    public static void main(String[] args) {

        int topicNum = 2;
        ConsumerV1PushToTopics consumerV1PushToTopics = new ConsumerV1PushToTopics();
        for(int i = 0; i < topicNum; i++) {
            consumerV1PushToTopics.test("203.0.113.10:9876", "stablilityGroupA", "MultiTopicGroup_2_"+i, 1, 0, "admin", "YOUR_PASSWORD", "defaultMQBrokerCluster", "defaultMQTenantID");
        }
    }
}
