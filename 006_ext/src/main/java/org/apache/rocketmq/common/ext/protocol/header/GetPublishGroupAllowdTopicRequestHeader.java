/*
 * Request header naming the publish group whose allowed topics are requested. The field is
 * publishGroup, but its accessors are named getPublicGroup and setPublicGroup.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class GetPublishGroupAllowdTopicRequestHeader implements CommandCustomHeader{
	@CFNotNull
	private String publishGroup;

	public String getPublicGroup() {
		return publishGroup;
	}

	public void setPublicGroup(String publicGroup) {
		this.publishGroup = publicGroup;
	}

	/**
	 * Performs no checks beyond those implied by the field marker.
	 */
	@Override
	public void checkFields() throws RemotingCommandException {
	}
}
