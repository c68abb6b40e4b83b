/*
 * Serializable container for a list of ListBDBConsumeInfoMessage rows.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import java.util.ArrayList;
import java.util.List;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class ListBDBConsumeInfoBody extends RemotingSerializable {
    /**
     * Starts as an empty ArrayList, so the getter returns an empty list rather than null unless
     * the setter is passed null; the field is package-private.
     */
    List<ListBDBConsumeInfoMessage> listBDBConsumeInfoMessages = new ArrayList<>();

    public List<ListBDBConsumeInfoMessage> getListBDBConsumeInfoMessages() {
        return listBDBConsumeInfoMessages;
    }

    public void setListBDBConsumeInfoMessages(List<ListBDBConsumeInfoMessage> listBDBConsumeInfoMessages) {
        this.listBDBConsumeInfoMessages = listBDBConsumeInfoMessages;
    }
}
