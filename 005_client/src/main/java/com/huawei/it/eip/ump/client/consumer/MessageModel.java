package com.huawei.it.eip.ump.client.consumer;

/**
 * 消息消费模式
 */

public enum MessageModel {
    /**
     * 广播模式。消息会被集群下的所有节点消费
     */
    BROADCASTING,
    /**
     * 集群模式。消息只被集群下的一个节点消费
     */
    CLUSTERING
}
