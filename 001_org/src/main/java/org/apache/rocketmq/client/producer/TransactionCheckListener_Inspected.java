/*
 * Marks each implementation of RocketMQ's transaction check listener interface, so every
 * local-transaction check appears as a leaf in the trace. Nothing is recorded, and the returned
 * state passes through unchanged.
 */
package org.apache.rocketmq.client.producer;

import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import org.apache.rocketmq.common.message.MessageExt;

@Inspect(type = MatchType.Interface, originalName = "org.apache.rocketmq.client.producer.TransactionCheckListener")
public abstract class TransactionCheckListener_Inspected {

	@Trace(leaf = true)
	public LocalTransactionState checkLocalTransactionState(final MessageExt msg) {
		return (LocalTransactionState) Inspecter.callOriginal();
	}

}
