package org.apache.rocketmq.common.ext.protocol.header;

import java.util.HashMap;

import org.apache.rocketmq.common.ext.protocol.body.SubscribeLimit;
import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

/**
 * Adds SubscribeLimit entries for one subscription group.
 */
public class AddSubscriptionGroupAllowdTopicRequestHeader implements CommandCustomHeader{
	@CFNotNull
	String subscriptionGroup;
	/**
	 * Starts empty, so the getter returns null only if null was set.
	 */
	@CFNotNull
	HashMap<String, SubscribeLimit> subscribeMap = new HashMap<String, SubscribeLimit>();

	public HashMap<String, SubscribeLimit> getSubscribeMap() {
		return subscribeMap;
	}

	public void setSubscribeMap(HashMap<String, SubscribeLimit> subscribeMap) {
		this.subscribeMap = subscribeMap;
	}

	public String getSubscriptionGroup() {
		return subscriptionGroup;
	}

	public void setSubscriptionGroup(String subscriptionGroup) {
		this.subscriptionGroup = subscriptionGroup;
	}



	/**
	 * Required fields are marked with CFNotNull, and this method adds no checks of its own.
	 */
	@Override
	public void checkFields() throws RemotingCommandException {
	}


	
	
	
}
