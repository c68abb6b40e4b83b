/*
 * Pairs a connector address with the number of messages sent through it; the producer sorts lists
 * of these by that count.
 */
package com.huawei.it.eip.ump.common.protocol.body;

/**
 * 连接器地址及其已发送消息数
 */
public class ConnectorInfo {
    private String connectorUrl;
    /**
     * Boxed, so it may be null; the producer's comparator puts a null count after all the others.
     */
    private Long sendMessageCount;

    public ConnectorInfo() {
    }

    public ConnectorInfo(String connectorUrl, Long sendMessageCount) {
        this.connectorUrl = connectorUrl;
        this.sendMessageCount = sendMessageCount;
    }

    public String getConnectorUrl() {
        return connectorUrl;
    }

    public void setConnectorUrl(String connectorUrl) {
        this.connectorUrl = connectorUrl;
    }

    public Long getSendMessageCount() {
        return sendMessageCount;
    }

    public void setSendMessageCount(Long sendMessageCount) {
        this.sendMessageCount = sendMessageCount;
    }
}
