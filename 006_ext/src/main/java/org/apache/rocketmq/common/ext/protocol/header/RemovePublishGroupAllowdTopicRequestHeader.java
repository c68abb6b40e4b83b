/*
 * Request header naming one topic and one publish group, used to drop that topic from the group's
 * allowed set. Both fields carry not-null markers.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class RemovePublishGroupAllowdTopicRequestHeader implements CommandCustomHeader{
	@CFNotNull
	private String topic;
	@CFNotNull
	String publishGroup;
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getPublishGroup() {
		return publishGroup;
	}
	public void setPublishGroup(String publishGroup) {
		this.publishGroup = publishGroup;
	}

	/**
	 * Adds no checks of its own. An empty topic or group passes here.
	 */
	@Override
	public void checkFields() throws RemotingCommandException {
	}
	
	
}
