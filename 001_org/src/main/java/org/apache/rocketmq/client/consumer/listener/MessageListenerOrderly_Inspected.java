/*
 * Gives orderly listeners the same instrumentation as the concurrent ones. Each consumeMessage
 * becomes a web-type dispatcher transaction that, when mq.enabled is set and the batch is
 * non-empty, records the batch size and the first message's consume, topic name and properties.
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

@Inspect(type = MatchType.Interface, originalName = "org.apache.rocketmq.client.consumer.listener.MessageListenerOrderly")
public abstract class MessageListenerOrderly_Inspected {
	@Trace(dispatcher = true,actionType="web")
	public ConsumeOrderlyStatus consumeMessage(List<MessageExt> msgs, ConsumeOrderlyContext context) {
		// Failures while recording are logged at debug level, so the original consumeMessage still
		// runs and its status is returned.
		try {
			if(!RocketMqHelper.isMqEnabled()) {				
			}
			else if (msgs == null || msgs.size() <= 0) {
			}else {
				AgentProxy.privateApi.addCustomAttribute("message.count", msgs.size());
				// Only the first message of the batch is measured and used to name the
				// transaction.
				MessageExt message = msgs.get(0);
	            RocketMqHelper.recordConsume(message, message.getBornHost(), AgentProxy.getAgent().getTracedMethod());
	            RocketMqHelper.nameTransaction(message.getTopic());
	            RocketMqHelper.saveMessageParameters(message);
	        }
		} catch (Exception e) {
			AgentProxy.getAgent().getLogger().debug("Message MessageListenerOrderly consumeMessage exception : {}",e.getMessage());
		}
		// The result of callOriginal is cast back to the orderly status type.
		return (ConsumeOrderlyStatus) Inspecter.callOriginal();

	}
}
