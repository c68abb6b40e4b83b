/*
 * Wraps the connector list so that RemotingSerializable can encode and decode it as JSON for the
 * name service reply.
 */
package com.huawei.it.eip.ump.common.protocol.body;

import java.util.ArrayList;
import java.util.List;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

/**
 * 名称服务返回的连接器列表
 */
public class ConnectorInfoWrapper extends RemotingSerializable {
    /**
     * Starts as an empty list, so a new wrapper returns no null list unless
     * setConnectorInfoList(null) is called.
     */
    private List<ConnectorInfo> connectorInfoList = new ArrayList<ConnectorInfo>();

    public List<ConnectorInfo> getConnectorInfoList() {
        return connectorInfoList;
    }

    public void setConnectorInfoList(List<ConnectorInfo> connectorInfoList) {
        this.connectorInfoList = connectorInfoList;
    }
}
