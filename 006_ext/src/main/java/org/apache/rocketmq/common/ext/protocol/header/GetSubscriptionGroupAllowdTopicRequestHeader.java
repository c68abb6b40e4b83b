/*
 * Request header naming the subscription group whose allowed topics are requested. It holds just
 * the one required string and adds no checks.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class GetSubscriptionGroupAllowdTopicRequestHeader implements CommandCustomHeader{
	@CFNotNull
	private String subscriptionGroup;

	public String getSubscriptionGroup() {
		return subscriptionGroup;
	}

	public void setSubscriptionGroup(String subscriptionGroup) {
		this.subscriptionGroup = subscriptionGroup;
	}

	/**
	 * Empty, so an empty group name passes here. Only a null group is excluded by the field
	 * marker.
	 */
	@Override
	public void checkFields() throws RemotingCommandException {
	}
	

}
