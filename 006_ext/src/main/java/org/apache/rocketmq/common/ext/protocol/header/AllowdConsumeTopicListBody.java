/*
 * Body holding topic-to-SubscribeLimit entries, serialized through RemotingSerializable. Unlike
 * the header variant, it keeps the map as an object rather than as text.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import java.util.HashMap;

import org.apache.rocketmq.common.ext.protocol.body.SubscribeLimit;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class AllowdConsumeTopicListBody extends RemotingSerializable{
	/**
	 * Starts as an empty map, and the getter hands out this same instance, so edits through it
	 * change the body.
	 */
	@CFNotNull
	HashMap<String, SubscribeLimit> subscribeMap = new HashMap<String, SubscribeLimit>();

	public HashMap<String, SubscribeLimit> getSubscribeMap() {
		return subscribeMap;
	}

	public void setSubscribeMap(HashMap<String, SubscribeLimit> subscribeMap) {
		this.subscribeMap = subscribeMap;
	}
}
