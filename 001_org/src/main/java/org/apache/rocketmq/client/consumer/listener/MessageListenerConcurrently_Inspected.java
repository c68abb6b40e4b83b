/*
 * Makes each concurrent listener's consumeMessage a web-type dispatcher transaction. With
 * mq.enabled set and a non-empty batch, it records the batch size, reports the first message as a
 * consume from its born host, names the transaction by that message's topic and saves its
 * properties. It then returns the original method's status.
 */
package org.apache.rocketmq.client.consumer.listener;

import com.zenbevex.agent.plugin.rocketmq450.RocketMqHelper;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import java.util.List;

import org.apache.rocketmq.common.message.MessageExt;

@Inspect(type = MatchType.Interface, originalName = "org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently")
public abstract class MessageListenerConcurrently_Inspected {
	@Trace(dispatcher = true,actionType="web")
	public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
		// Errors here are logged at debug level, as in the orderly listener. The original always
		// runs.
		try {
			if(!RocketMqHelper.isMqEnabled()) {				
			}
			else if (msgs == null || msgs.size() <= 0) {
			}else {
		        AgentProxy.privateApi.addCustomAttribute("message.count", msgs.size());
				// The whole batch is named after msgs.get(0). In a batch of 32 messages with mixed
				// topics, only the first message's topic and byte size are reported.
				MessageExt message = msgs.get(0);
	            RocketMqHelper.recordConsume(message, message.getBornHost(), AgentProxy.getAgent().getTracedMethod());
	            RocketMqHelper.nameTransaction(message.getTopic());
	            RocketMqHelper.saveMessageParameters(message);
			}
		} catch (Exception e) {
			AgentProxy.getAgent().getLogger().debug("Message MessageListenerConcurrently consumeMessage exception : {}",e.getMessage());
		}
		// The result of callOriginal is cast back to the listener's status type.
		return (ConsumeConcurrentlyStatus) Inspecter.callOriginal();

	}
}
