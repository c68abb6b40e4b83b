package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

/**
 * Removes a consumer group's relation to a topic; without force only while no consumer of the
 * group subscribes the topic.
 */
public class DeleteConsumerRelationRequestHeader implements CommandCustomHeader {
	@CFNotNull
	private String groupName;
	@CFNotNull
	private String topic;
	@CFNotNull
	private Boolean forceDelete;

	@Override
	public void checkFields() throws RemotingCommandException {
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Boolean getForceDelete() {
		return forceDelete;
	}

	public void setForceDelete(Boolean forceDelete) {
		this.forceDelete = forceDelete;
	}
}
