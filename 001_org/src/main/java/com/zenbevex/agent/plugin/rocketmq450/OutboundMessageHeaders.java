/*
 * Lets the agent write tracing headers into an outgoing RocketMQ message as user properties; an
 * exception from putUserProperty is logged at debug level and not rethrown, so header injection
 * cannot break the caller's send path.
 */
package com.zenbevex.agent.plugin.rocketmq450;

import com.tingyun.api.agent.HeaderType;
import com.tingyun.api.agent.OutHeaders;
import com.tingyun.api.agent.Tingyun;

import org.apache.rocketmq.common.message.Message;

public class OutboundMessageHeaders implements OutHeaders{

	private final Message message;

	public OutboundMessageHeaders(Message message) {
		this.message = message;
	}

	@Override
	public void setHeader(String name, String value) {
		try {
			message.putUserProperty(name, value);
		} catch (Exception e) {
			Tingyun.getAgent().getLogger().debug(e, "Error setting property ({}) on {} message.", name,
					RocketMqHelper.getLibraryName());
		}
	}
	
	@Override
	public HeaderType getHeaderType() {
		return HeaderType.MESSAGE;
	}

}
