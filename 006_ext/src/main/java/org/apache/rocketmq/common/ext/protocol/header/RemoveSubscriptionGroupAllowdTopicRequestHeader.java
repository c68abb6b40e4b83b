/*
 * Request header naming one topic and one subscription group, used to drop that topic from the
 * group's allowed set. checkFields adds no validation.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class RemoveSubscriptionGroupAllowdTopicRequestHeader implements CommandCustomHeader{
	@CFNotNull
	private String topic;
	/**
	 * Unlike topic, and unlike publishGroup in the publish variant, this field has no not-null
	 * marker, so it may be absent.
	 */
	private String subscriptionGroup;
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getSubscriptionGroup() {
		return subscriptionGroup;
	}
	public void setSubscriptionGroup(String subscriptionGroup) {
		this.subscriptionGroup = subscriptionGroup;
	}
	@Override
	public void checkFields() throws RemotingCommandException {
	}
	
	
}
