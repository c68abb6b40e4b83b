/*
 * Request header carrying a subscription group and its per-topic SubscribeLimit entries. The map
 * is held as JSON text and rebuilt by fastjson on each get.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import java.util.HashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import org.apache.rocketmq.common.ext.protocol.body.SubscribeLimit;
import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class AddSubscriptionGroupAllowdTopicRequestHeader implements CommandCustomHeader{
	@CFNotNull
	String subscriptionGroup;
	/**
	 * Travels as JSON text, since header fields are plain strings. Starts empty, so the getter
	 * returns null only if null was set.
	 */
	@CFNotNull
	String subscribeMap = "{}";

	/**
	 * Each call parses the stored text into a new map. Edits to the returned map are lost unless
	 * it is passed back through setSubscribeMap.
	 */
	public HashMap<String, SubscribeLimit> getSubscribeMap() {
		return JSON.parseObject(subscribeMap, new TypeReference<HashMap<String, SubscribeLimit>>() {});
	}

	/**
	 * Converts to text immediately, so later edits to the caller's map are not reflected in the
	 * header.
	 */
	public void setSubscribeMap(HashMap<String, SubscribeLimit> subscribeMap) {
		this.subscribeMap = JSON.toJSONString(subscribeMap);
	}

	public String getSubscriptionGroup() {
		return subscriptionGroup;
	}

	public void setSubscriptionGroup(String subscriptionGroup) {
		this.subscriptionGroup = subscriptionGroup;
	}



	/**
	 * Performs no checks, so bad subscribeMap text fails only when getSubscribeMap parses it.
	 */
	@Override
	public void checkFields() throws RemotingCommandException {
	}


	
	
	
}
