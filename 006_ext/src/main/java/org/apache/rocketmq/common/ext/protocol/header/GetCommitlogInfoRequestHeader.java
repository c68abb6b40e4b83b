/*
 * Request header carrying a single long value, phyOffset, with no validation in checkFields.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class GetCommitlogInfoRequestHeader implements CommandCustomHeader {

	/**
	 * As a primitive long it defaults to 0 rather than null when it is never set, so an unset
	 * offset reads as 0.
	 */
	@CFNotNull
	private long phyOffset;
	@Override
	public void checkFields() throws RemotingCommandException {
	}
	public long getPhyOffset() {
		return phyOffset;
	}
	public void setPhyOffset(long phyOffset) {
		this.phyOffset = phyOffset;
	}

	
}
