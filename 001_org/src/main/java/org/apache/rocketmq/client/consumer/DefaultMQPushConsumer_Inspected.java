/*
 * Instruments the push consumer's sendMessageBack overloads so that returning a message to the
 * broker is reported as a leaf produce call against the first configured name server. The
 * two-argument overload records the call before running the original method. The three-argument
 * overload runs the original method first, then records the call and logs the topic, address and
 * body at debug level.
 */
package org.apache.rocketmq.client.consumer;

import com.zenbevex.agent.plugin.rocketmq450.RocketMqHelper;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.TracedMethod;
import com.tingyun.api.agent.datastore.MessageProduceParameters;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import org.apache.rocketmq.common.message.MessageExt;

@Inspect(type = MatchType.ExactClass, originalName = "org.apache.rocketmq.client.consumer.DefaultMQPushConsumer")
public abstract class DefaultMQPushConsumer_Inspected {
	public abstract String getNamesrvAddr();

	/**
	 * Consume message 中 向broker重新投递消息
	 */
	@Trace(leaf = true)
	public void sendMessageBack(MessageExt msg, int delayLevel) {
		final String namesrvAddr = getNamesrvAddr();
		TracedMethod tracer = AgentProxy.getAgent().getTracedMethod();
		MessageProduceParameters messageProduceParameters = RocketMqHelper.createProduceParameters(msg, namesrvAddr,tracer);
		// Sets the size again from the same body length; it does nothing when the parameters are
		// null.
		RocketMqHelper.setByteSize(msg, messageProduceParameters);
		Inspecter.callOriginal();
	}
	
	@Trace(leaf = true)
	public void sendMessageBack(MessageExt msg, int delayLevel,String brokerName) {
		// Because the original runs first, an exception it throws skips the recording and logging
		// below.
		Inspecter.callOriginal();
		final String namesrvAddr = getNamesrvAddr();
		TracedMethod tracer = AgentProxy.getAgent().getTracedMethod();
		MessageProduceParameters messageProduceParameters = RocketMqHelper.createProduceParameters(msg, namesrvAddr,tracer);
		RocketMqHelper.setByteSize(msg, messageProduceParameters);
		// The body is decoded with the platform default charset for the log line only.
		AgentProxy.getAgent().getLogger().debug(	"Message DefaultMQPushConsumer Message topic Name : {}, Name server Address: {}, Message body: {}",
				msg.getTopic(), namesrvAddr, new String(msg.getBody()));
	}

}
