package org.apache.rocketmq.common.ext.protocol.header;

import java.util.HashMap;

import org.apache.rocketmq.common.ext.protocol.body.PublishLimit;
import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

/**
 * Adds PublishLimit entries for one publish group.
 */
public class AddAllowdPublishGroupAllowdTopicRequestHeader implements CommandCustomHeader{
	
	/**
	 * Starts empty, so the getter returns null only if null was set.
	 */
	@CFNotNull
	HashMap<String, PublishLimit> publishMap = new HashMap<String, PublishLimit>();

	@CFNotNull
	String publishGroup;
	
	public HashMap<String, PublishLimit> getPublishMap() {
		return publishMap;
	}

	public void setPublishMap(HashMap<String, PublishLimit> publishMap) {
		this.publishMap = publishMap;
	}

	public String getPublishGroup() {
		return publishGroup;
	}

	public void setPublishGroup(String publishGroup) {
		this.publishGroup = publishGroup;
	}

	@Override
	public void checkFields() throws RemotingCommandException {
	}
}
