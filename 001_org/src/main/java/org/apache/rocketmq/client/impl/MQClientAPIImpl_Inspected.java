/*
 * Records outgoing trace data when a RocketMQ consumer sends a message back to the broker, then
 * lets the original call proceed.
 */
package org.apache.rocketmq.client.impl;

import com.zenbevex.agent.plugin.rocketmq450.RocketMqHelper;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import org.apache.rocketmq.common.message.MessageExt;

@Inspect(type = MatchType.ExactClass, originalName = "org.apache.rocketmq.client.impl.MQClientAPIImpl")
public class MQClientAPIImpl_Inspected {

	@Trace(leaf = true)
	public void consumerSendMessageBack(String addr, MessageExt msg,
                                        String consumerGroup, int delayLevel, long timeoutMillis,int maxConsumeRetryTimes){
		try {
			// Tracing runs only when the helper reports messaging is enabled, and any exception it
			// throws is swallowed, so the wrapped send-back always runs.
			if(RocketMqHelper.isMqEnabled()){
				RocketMqHelper.createProduceParameters(msg, addr, AgentProxy.getAgent().getTracedMethod() );
				RocketMqHelper.nameTransaction(msg.getTopic());
				RocketMqHelper.saveMessageParameters(msg);
			}
		}catch (Exception e){
			// ignore
		}  
		// Runs the wrapped method; its void result needs no handling.
		Inspecter.callOriginal();
	}

}
