/*
 * Response header reporting a message status as a single required string.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class QueryMessageStatusResponseHeader implements CommandCustomHeader {

	/**
	 * Status travels as free text. Nothing here limits it to a fixed set of values.
	 */
	@CFNotNull
	private String status;
	@Override
	public void checkFields() throws RemotingCommandException {
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
