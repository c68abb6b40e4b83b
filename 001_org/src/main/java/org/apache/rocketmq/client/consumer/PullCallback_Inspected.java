/*
 * Wraps every PullCallback.onSuccess. When mq.enabled is true and the pull found messages, it adds
 * a message.count attribute, records the first message as a consume from its born host, names the
 * transaction after that message's topic and saves its properties.
 */
package org.apache.rocketmq.client.consumer;

import com.zenbevex.agent.plugin.rocketmq450.RocketMqHelper;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import org.apache.rocketmq.common.message.MessageExt;

@Inspect(type = MatchType.Interface, originalName = "org.apache.rocketmq.client.consumer.PullCallback")
public abstract class PullCallback_Inspected {
	/**
	 * Pull message 中 处理消息体
	 */
	@Trace(leaf = true)
	public void onSuccess(PullResult pullResult) {
		// Recording errors are logged at debug level and swallowed, so the original onSuccess
		// always runs afterwards.
		try {
			if(!RocketMqHelper.isMqEnabled()) {				
			}
			else if (pullResult == null || pullResult.getMsgFoundList() == null || pullResult.getMsgFoundList().size() <= 0) {
			}else {        
				AgentProxy.privateApi.addCustomAttribute("message.count", pullResult.getMsgFoundList().size());
				// Only the first message stands for the batch: for five found messages,
				// message.count is 5, but the size and topic come from index 0.
				MessageExt message = pullResult.getMsgFoundList().get(0);
				RocketMqHelper.recordConsume(message, message.getBornHost(), AgentProxy.getAgent().getTracedMethod());
				RocketMqHelper.nameTransaction(message.getTopic());
				RocketMqHelper.saveMessageParameters(message);
			}
		} catch (Exception e) {
			AgentProxy.getAgent().getLogger().debug("Message PullCallback onSuccess exception : {}",	e.getMessage());
		}
		Inspecter.callOriginal();
	}

}
