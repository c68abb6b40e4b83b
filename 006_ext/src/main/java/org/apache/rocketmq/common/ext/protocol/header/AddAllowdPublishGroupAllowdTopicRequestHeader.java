/*
 * Request header carrying a publish group and its per-topic PublishLimit entries. The map is
 * stored as JSON text and converted with fastjson on every set and get.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import java.util.HashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import org.apache.rocketmq.common.ext.protocol.body.PublishLimit;
import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class AddAllowdPublishGroupAllowdTopicRequestHeader implements CommandCustomHeader{
	
	/**
	 * Travels as JSON text, since header fields are plain strings. Starts empty, so the getter
	 * returns null only if null was set.
	 */
	@CFNotNull
	String publishMap = "{}";

	@CFNotNull
	String publishGroup;
	
	/**
	 * Parses the text again on each call, so each caller gets a fresh map. Edits to that map are
	 * not stored back; call setPublishMap to change the header.
	 */
	public HashMap<String, PublishLimit> getPublishMap() {
		return JSON.parseObject(publishMap, new TypeReference<HashMap<String, PublishLimit>>() {});
	}

	public void setPublishMap(HashMap<String, PublishLimit> publishMap) {
		// Serializes at once, so later changes to the passed map do not reach the header.
		this.publishMap = JSON.toJSONString(publishMap);
	}

	public String getPublishGroup() {
		return publishGroup;
	}

	public void setPublishGroup(String publishGroup) {
		this.publishGroup = publishGroup;
	}

	/**
	 * Performs no checks, so malformed publishMap text shows up only when getPublishMap fails to
	 * parse it.
	 */
	@Override
	public void checkFields() throws RemotingCommandException {
	}
}
