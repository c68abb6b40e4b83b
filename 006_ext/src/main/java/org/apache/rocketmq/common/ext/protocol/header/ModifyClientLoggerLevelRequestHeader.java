/*
 * Holds the target of a logger-level change. The group and client id pick the client, producer
 * tells whether the group is a producer or a consumer group, and loggerName and loggerLevel
 * describe the change. Every field except topic is marked CFNotNull, and checkFields performs no
 * check of its own.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.annotation.CFNotNull;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

/**
 * Sets the level of one logger in the client with this id in this producer or consumer group.
 * The topic is optional.
 */
public class ModifyClientLoggerLevelRequestHeader implements CommandCustomHeader {
	@CFNotNull
	private String group;
	/**
	 * This field has no CFNotNull, so a request may leave it null.
	 * DefaultMQAdminExt.modifyClientLoggerLevel then sends to the masters in the cluster info
	 * instead of only those serving the topic.
	 */
	private String topic;
	@CFNotNull
	private String clientId;
	@CFNotNull
	private Boolean producer;
	@CFNotNull
	private String loggerName;
	@CFNotNull
	private String loggerLevel;

	@Override
	public void checkFields() throws RemotingCommandException {
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public Boolean getProducer() {
		return producer;
	}

	public void setProducer(Boolean producer) {
		this.producer = producer;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public void setLoggerName(String loggerName) {
		this.loggerName = loggerName;
	}

	public String getLoggerLevel() {
		return loggerLevel;
	}

	public void setLoggerLevel(String loggerLevel) {
		this.loggerLevel = loggerLevel;
	}
}
