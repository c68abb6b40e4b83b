/*
 * Traces transactional sends on RocketMQ's transaction producer by building produce parameters and
 * updating the message byte size before the real send runs.
 */
package org.apache.rocketmq.client.producer;

import com.zenbevex.agent.plugin.rocketmq450.RocketMqHelper;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import org.apache.rocketmq.common.message.Message;

@Inspect(type = MatchType.ExactClass, originalName = "org.apache.rocketmq.client.producer.TransactionMQProducer")
public abstract class TransactionMQProducer_Inpsected {
	public abstract String getNamesrvAddr();

	@Trace(leaf = true)
	public TransactionSendResult sendMessageInTransaction(final Message msg,
                                                          final LocalTransactionExecuter tranExecuter, final Object arg){
		// The address is read outside the try block, so an exception from the getter is not caught
		// here.
		String namesrvAddr = this.getNamesrvAddr();
		try {
			// Calls updateByteSize, not setByteSize as the default producer's wrappers do.
			RocketMqHelper.updateByteSize(msg, RocketMqHelper.createProduceParameters(msg, namesrvAddr, AgentProxy.getAgent().getTracedMethod()));
		}catch (Exception e){
			// A tracing failure is logged at debug level, and the send still proceeds.
			AgentProxy.getAgent().getLogger().debug("org.apache.rocketmq.client.producer.TransactionMQProducer sendMessageInTransaction Exception : {}",e.getMessage());
		}
		// The real transactional send runs last, and its result is returned unchanged.
		return (TransactionSendResult)Inspecter.callOriginal();
	}
}
