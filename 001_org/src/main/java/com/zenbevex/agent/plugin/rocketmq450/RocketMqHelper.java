/*
 * Static helpers that turn RocketMQ messages into agent metrics: produce parameters built from the
 * name-server address, consume parameters built from the sender's socket address, transaction
 * naming by topic, and capture of message properties. The reporting methods log their exceptions
 * at debug level rather than throwing. Message bodies must be non-null, because their length is
 * read before each try block. The mq.enabled switch gates the consume instrumentation in the
 * inspected listeners and callbacks.
 */
package com.zenbevex.agent.plugin.rocketmq450;

import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.ActionNamePriority;
import com.tingyun.api.agent.Tingyun;
import com.tingyun.api.agent.TracedMethod;
import com.tingyun.api.agent.datastore.DestinationType;
import com.tingyun.api.agent.datastore.MessageConsumeParameters;
import com.tingyun.api.agent.datastore.MessageProduceParameters;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageExt;

public class RocketMqHelper {
	public static String getLibraryName() {
		return "RocketMQ";
	}

	/**
	 * 外部请求参数 - 名称服务器: ip:port;ip:port
	 */
	public static MessageProduceParameters createProduceParameters(Message message, String namesrvAddr,
			TracedMethod tracer) {
		if (message == null)
			return null;
		String libName = getLibraryName();
		int size = message.getBody().length;
		try {
			AgentProxy.privateApi.addCustomAttribute("message.byte", size);	
			// Defaults used when no name-server address is given or its first entry cannot be
			// split into a host and a port.
			String namesrv = "unknown";
			int port = 9876;
			if(namesrvAddr!=null && !"".equals(namesrvAddr)) {
				String[] namesrvArr = namesrvAddr.split(";");
				if(namesrvArr.length>0) {
					namesrvAddr = namesrvArr[0];
				}
				// An entry with more than one colon keeps the defaults. A non-numeric port makes
				// parseInt throw, which is caught, so the method returns null.
				String[] arr = namesrvAddr.split(":");
				if (arr.length==2) {
					namesrv = arr[0];
					port = Integer.parseInt(arr[1]);
				} else if (arr.length==1) {
					namesrv = arr[0];				
				} 
			}
			MessageProduceParameters messageProduceParameters =	MessageProduceParameters.library(libName, namesrv, port)
						.destinationType(DestinationType.NAMED_TOPIC).destinationName(message.getTopic())
						.outboundHeaders(new OutboundMessageHeaders(message)).byteSize(size).build();
			// The call is reported as external before the parameters are returned, so a caller
			// that gets null knows that nothing was reported.
			tracer.reportAsExternal(messageProduceParameters);
			return messageProduceParameters;
		} catch (Exception e) {
			Tingyun.getAgent().getLogger().debug(e, "Unable to record metrics for ONS-MQ {} message produce.", libName);
			return null;
		}
	}

	/**
	 * 更新消息大小
	 */
	public static void setByteSize(Message message, MessageProduceParameters messageProduceParameters) {
		// A null here means createProduceParameters failed or had no message, so there is nothing
		// to update.
		if (messageProduceParameters == null)
			return;
		messageProduceParameters.setByteSize(message.getBody().length);
	}

	public static void recordConsume(final MessageExt message,final SocketAddress requestMachine, final com.tingyun.agent.proxy.TracedMethod tracer) {
		if(message==null) return;
		int size = message.getBody().length;
		final String libName = getLibraryName();
		try {
			AgentProxy.privateApi.addCustomAttribute("message.byte", size);
			AgentProxy.privateApi.addCustomAttribute("message.topic", message.getTopic());
			String host = getHostAddress(requestMachine);
			int port = getPort(requestMachine);
			MessageConsumeParameters messageConsumeParameters = MessageConsumeParameters.library(libName)
										.instance(host, port)
										.destinationType(DestinationType.NAMED_TOPIC).destinationName(message.getTopic())
										.inboundHeaders(new InboundMessageHeaders(message)).byteSize(size).build();
			tracer.reportAsExternal(messageConsumeParameters);
		} catch (Exception e) {
			Tingyun.getAgent().getLogger().debug(e, "Unable to record metrics for RocketMQ {} message consume.",
					libName);
		}

	}

	/**
	 * Same behaviour as setByteSize.
	 */
	public static void updateByteSize(Message message, MessageProduceParameters messageProduceParameters) {
		if (messageProduceParameters == null)
			return;
		messageProduceParameters.setByteSize(message.getBody().length);
	}

	public static boolean isMqEnabled() {
		// Defaults to false, so the consume-side recording in the inspected classes is skipped
		// unless the agent config enables it.
		return (boolean) AgentProxy.getAgent().getConfig().getValue("mq.enabled", Boolean.FALSE);
	}

	public static Map<String, Object> getMessageProperties(Message message) {
		// Copies all of the message's properties, not only user properties, in iteration order.
		// Null or empty properties give an immutable empty map. On an exception, whatever entries
		// were already copied are returned.
		Map<String, Object> result = new LinkedHashMap<String, Object>(1);
		try {
			 Map<String, String> userProperties =message.getProperties();
			if (userProperties == null || userProperties.size() == 0)
				return Collections.emptyMap();
			for (Map.Entry<String, String> entry : userProperties.entrySet()) {
				result.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			Tingyun.getAgent().getLogger().debug(e, "Unable to capture {} message properties",
					getLibraryName());
		}
		return result;
	}
	
	public static void saveMessageParameters(MessageExt message) {
		if(message!=null) {
			AgentProxy.getAgent().getAction().saveMessageParameters(RocketMqHelper.getMessageProperties(message));
		}
	}
	
	public static void nameTransaction(String topic) {
		if(topic!=null) {
			final String libraryName = getLibraryName();
			try {
				// The action is named with the library name and "Topic/" plus the topic, at the
				// low framework priority.
				Tingyun.getAgent().getAction().setActionName(ActionNamePriority.FRAMEWORK_LOW, false, libraryName, "Topic/" + topic);
			} catch (Exception e) {
				Tingyun.getAgent().getLogger().debug(e, "Error naming {} transaction", getLibraryName());
			}
		}else {
			// Without a topic there is no name to give, so the whole transaction is ignored.
			Tingyun.getAgent().getAction().ignore();
		}
	}
	
	private static String getHostAddress(SocketAddress address) {
		if(address!=null) {
			// Expects an InetSocketAddress. A null address yields "unknown" here and port 80 in
			// getPort.
			return ((InetSocketAddress)address).getAddress().getHostAddress();
		}
		return "unknown";
	}
	
	private static int getPort(SocketAddress address) {
		if(address!=null) {
			return ((InetSocketAddress)address).getPort();
		}
		return 80;
	}
}
