/*
 * Exposes a consumed RocketMQ message's user properties to the agent as message-type inbound
 * headers, read through getUserProperty; a lookup that throws is logged at debug level and
 * answered with null, and canBack always reports false.
 */
package com.zenbevex.agent.plugin.rocketmq450;

import com.tingyun.api.agent.HeaderType;
import com.tingyun.api.agent.InHeaders;
import com.tingyun.api.agent.Tingyun;

import org.apache.rocketmq.common.message.MessageExt;

public class InboundMessageHeaders implements InHeaders {

	private final MessageExt message;

	public InboundMessageHeaders(MessageExt message) {
		this.message = message;
	}

	@Override
	public HeaderType getHeaderType() {
		return HeaderType.MESSAGE;
	}

	@Override
	public String getHeader(String name) {
		try {
			return message.getUserProperty(name);
		} catch (Exception e) {
			Tingyun.getAgent().getLogger().debug(e, "Error getting property ({}) from {} message.", name,
					RocketMqHelper.getLibraryName());
			return null;
		}
	}

	@Override
	public boolean canBack() {
		return false;
	}

}
