/*
 * Wraps a list of BDBOffsetMessage entries as a RemotingSerializable body; the list stays null
 * until setBdbOffsetBody is called.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import java.util.List;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class BDBOffsetBody extends RemotingSerializable {
    private List<BDBOffsetMessage> bdbOffsetBody;

    public List<BDBOffsetMessage> getBdbOffsetBody() {
        return bdbOffsetBody;
    }

    public void setBdbOffsetBody(List<BDBOffsetMessage> bdbOffsetBody) {
        this.bdbOffsetBody = bdbOffsetBody;
    }
}
