/*
 * Body holding topic-to-PublishLimit entries, serialized through RemotingSerializable. The map is
 * kept as an object, not as JSON text.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import java.util.HashMap;

import org.apache.rocketmq.common.ext.protocol.body.PublishLimit;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.protocol.RemotingSerializable;

public class AllowdProduceTopicListBody extends RemotingSerializable{
	/**
	 * Starts empty. The getter returns this live map, not a copy, so callers can fill it in place.
	 */
	@CFNotNull
	HashMap<String, PublishLimit> publishMap = new HashMap<String, PublishLimit>();

	public HashMap<String, PublishLimit> getPublishMap() {
		return publishMap;
	}

	public void setPublishMap(HashMap<String, PublishLimit> publishMap) {
		this.publishMap = publishMap;
	}

	
}
