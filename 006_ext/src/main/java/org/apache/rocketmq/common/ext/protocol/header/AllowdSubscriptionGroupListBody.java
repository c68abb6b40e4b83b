/*
 * Body listing subscription group names, serialized through RemotingSerializable.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import java.util.List;

import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class AllowdSubscriptionGroupListBody extends RemotingSerializable{
	/**
	 * Has no initial value, so the getter returns null until a list is set.
	 */
	List<String> subscriptionGroupList;

	public List<String> getSubscriptionGroupList() {
		return subscriptionGroupList;
	}

	public void setSubscriptionGroupList(List<String> subscriptionGroupList) {
		this.subscriptionGroupList = subscriptionGroupList;
	}
	
}
