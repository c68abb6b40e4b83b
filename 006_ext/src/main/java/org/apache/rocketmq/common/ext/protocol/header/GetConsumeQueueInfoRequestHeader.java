/*
 * Carries a topic, a queue id and a logical offset in a remoting request header. All three fields
 * are marked CFNotNull, and checkFields adds no check of its own.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

/**
 * Request for the offsets of one consume queue and the physical offset at one logical offset.
 */
public class GetConsumeQueueInfoRequestHeader implements CommandCustomHeader {
	/**
	 * The fields are boxed types, so a header decoded without a value leaves them null instead of
	 * zero.
	 */
	@CFNotNull
	private String topic;
	@CFNotNull
	private Integer queueId;
	@CFNotNull
	private Long logicOffset;

	@Override
	public void checkFields() throws RemotingCommandException {
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public Integer getQueueId() {
		return queueId;
	}

	public void setQueueId(Integer queueId) {
		this.queueId = queueId;
	}

	public Long getLogicOffset() {
		return logicOffset;
	}

	public void setLogicOffset(Long logicOffset) {
		this.logicOffset = logicOffset;
	}
}
