/*
 * Wraps each public send variant of RocketMQ's default producer as a leaf trace segment. Each
 * wrapper builds produce parameters from the message, the name server address and the current
 * traced method, then sets the message byte size on them. Synchronous sends and the transactional
 * send build the parameters before the real call runs. Callback and one-way sends build them only
 * after the real call returns.
 */
package org.apache.rocketmq.client.producer;

import com.zenbevex.agent.plugin.rocketmq450.RocketMqHelper;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.datastore.MessageProduceParameters;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import org.apache.rocketmq.client.exception.MQBrokerException;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageQueue;
import org.apache.rocketmq.remoting.exception.RemotingException;

@Inspect(type = MatchType.ExactClass, originalName = "org.apache.rocketmq.client.producer.DefaultMQProducer")
public abstract class DefaultMQProducer_Inspected {
	/**
	 * Abstract so calls bind to the wrapped producer's own getter. Its name server address is
	 * passed to the helper as the destination address.
	 */
	public abstract String getNamesrvAddr();

	@Trace(leaf = true)
	public SendResult send(Message msg) throws MQClientException,
			RemotingException, MQBrokerException, InterruptedException {

		// The parameters are built before the send, so they exist even though the byte size is set
		// only afterward.
		MessageProduceParameters parameters = RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod());

		SendResult sr = (SendResult) Inspecter.callOriginal();

		// If the real send throws, the exception propagates and this step is skipped, so no byte
		// size is set.
		RocketMqHelper.setByteSize(msg, parameters);

		return sr;
	}
	@Trace(leaf = true)
	public SendResult send(Message msg, long timeout) {
		// Unlike the one-argument send, the byte size is set before the real call, so a failed
		// send still leaves its parameters and size recorded.
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));

		return (SendResult) Inspecter.callOriginal();
	}

	@Trace(leaf = true)
	public void send(Message msg, SendCallback sendCallback) {
		// For callback sends, recording happens after the wrapped call returns, not when the
		// callback fires. If the call throws, nothing is recorded.
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}

	@Trace(leaf = true)
	public void send(Message msg, SendCallback sendCallback, long timeout) {
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}

	@Trace(leaf = true)
	public void sendOneway(Message msg) {
		// One-way sends return no result, so this wrapper only records after the call.
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}

	@Trace(leaf = true)
	public SendResult send(Message msg, MessageQueue mq) {
		// Queue-targeted sends record the same data as other sends. The chosen MessageQueue is not
		// passed to the helper.
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));

		return (SendResult) Inspecter.callOriginal();
	}

	@Trace(leaf = true)
	public SendResult send(Message msg, MessageQueue mq, long timeout) {
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));

		return (SendResult) Inspecter.callOriginal();
	}

	@Trace(leaf = true)
	public void send(Message msg, MessageQueue mq, SendCallback sendCallback) {
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}

	@Trace(leaf = true)
	public void send(Message msg, MessageQueue mq, SendCallback sendCallback, long timeout) {
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}

	@Trace(leaf = true)
	public void sendOneway(Message msg, MessageQueue mq) {
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}

	@Trace(leaf = true)
	public SendResult send(Message msg, MessageQueueSelector selector, Object arg) {
		// The selector and its argument are not recorded. Only the message and the name server
		// address feed the parameters.
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
		return (SendResult) Inspecter.callOriginal();
	}

	@Trace(leaf = true)
	public SendResult send(Message msg, MessageQueueSelector selector, Object arg, long timeout) {
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
		return (SendResult) Inspecter.callOriginal();
	}

	@Trace(leaf = true)
	public void send(Message msg, MessageQueueSelector selector, Object arg, SendCallback sendCallback) {
		// Works like the other callback wrappers: the real call first, then parameter building and
		// byte size.
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}

	@Trace(leaf = true)
	public void send(Message msg, MessageQueueSelector selector, Object arg, SendCallback sendCallback,
                     long timeout) {
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}

	@Trace(leaf = true)
	public void sendOneway(Message msg, MessageQueueSelector selector, Object arg) {
		Inspecter.callOriginal();
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));
	}


	@Trace(leaf = true)
	public TransactionSendResult sendMessageInTransaction(final Message msg,
                                                          final LocalTransactionExecuter tranExecuter, final Object arg) {
		// Records before the real call. TransactionMQProducer has its own wrapper, which uses
		// updateByteSize inside a try block.
		RocketMqHelper.setByteSize(msg, RocketMqHelper.createProduceParameters(msg, this.getNamesrvAddr(), AgentProxy.getAgent().getTracedMethod()));

		return (TransactionSendResult) Inspecter.callOriginal();
	}

}
