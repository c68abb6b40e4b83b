/*
 * Reports online producer and consumer information as two free-text strings plus a connection
 * count, serializable as a JSON body.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class OnlineProducerAndConsumerInfo extends RemotingSerializable {

    private String onlineProducerInfo;

    private String onlineConsumerInfo;

    /**
     * connectionsNum is a primitive long, so it is never null and reads 0 until set.
     */
    @CFNotNull
    private long connectionsNum;

    public String getOnlineProducerInfo() {
        return onlineProducerInfo;
    }

    public void setOnlineProducerInfo(String onlineProducerInfo) {
        this.onlineProducerInfo = onlineProducerInfo;
    }

    public String getOnlineConsumerInfo() {
        return onlineConsumerInfo;
    }

    public void setOnlineConsumerInfo(String onlineConsumerInfo) {
        this.onlineConsumerInfo = onlineConsumerInfo;
    }

    public long getConnectionsNum() {
        return connectionsNum;
    }

    public void setConnectionsNum(long connectionsNum) {
        this.connectionsNum = connectionsNum;
    }

    @Override
    public String toString() {
        // Example output: OnlineProducerAndConsumerInfo [onlineProducerInfo=null,
        // onlineConsumerInfo=c1, connectionsNum=2]; unset strings print as null.
        return "OnlineProducerAndConsumerInfo [onlineProducerInfo=" + onlineProducerInfo + ", onlineConsumerInfo="
                + onlineConsumerInfo + ", connectionsNum=" + connectionsNum + "]";
    }

}
