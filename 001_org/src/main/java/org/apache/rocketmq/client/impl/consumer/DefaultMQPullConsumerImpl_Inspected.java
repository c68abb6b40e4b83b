/*
 * Traces synchronous RocketMQ pulls as web-type dispatcher transactions. Both wrappers run the
 * real pull first, then read the returned message list. When tracing is enabled and the list is
 * not empty, they record the message count, trace the first message as a consume, name the
 * transaction after its topic and save its parameters. The pull result is always returned
 * unchanged.
 */
package org.apache.rocketmq.client.impl.consumer;

import com.zenbevex.agent.plugin.rocketmq450.RocketMqHelper;
import com.tingyun.agent.proxy.AgentProxy;
import com.tingyun.api.agent.Trace;
import com.tingyun.api.agent.inspect.Inspect;
import com.tingyun.api.agent.inspect.Inspecter;
import com.tingyun.api.agent.inspect.MatchType;

import java.util.List;

import org.apache.rocketmq.client.consumer.PullResult;
import org.apache.rocketmq.client.exception.MQBrokerException;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.message.MessageQueue;
import org.apache.rocketmq.common.protocol.heartbeat.SubscriptionData;
import org.apache.rocketmq.remoting.exception.RemotingException;

@Inspect(type = MatchType.ExactClass, originalName = "org.apache.rocketmq.client.impl.consumer.DefaultMQPullConsumerImpl")
public class DefaultMQPullConsumerImpl_Inspected {

	@Trace(dispatcher = true,actionType = "web")
	private PullResult pullSyncImpl(MessageQueue mq, SubscriptionData subscriptionData, long offset, int maxNums,
                                    boolean block, long timeout){
		// The real pull runs before any tracing, so its exceptions propagate untouched and no data
		// is recorded for a failed pull.
		PullResult resultPullResult = (PullResult ) Inspecter.callOriginal();
		List<MessageExt> responseMessages  = resultPullResult.getMsgFoundList();

		try {
			// A null or empty found-list, as when the pull finds nothing, skips all recording.
			if (RocketMqHelper.isMqEnabled() && responseMessages != null && responseMessages.size() > 0) {

			AgentProxy.privateApi.addCustomAttribute("message.count", responseMessages.size());

			// Only the first message is traced. For example, a pull of 10 messages records a count
			// of 10, but the topic, born host and parameters come from the first message alone.
			MessageExt messageExt = responseMessages.get(0);
			RocketMqHelper.recordConsume(messageExt, messageExt.getBornHost(), AgentProxy.getAgent().getTracedMethod());
			RocketMqHelper.nameTransaction(messageExt.getTopic());
			RocketMqHelper.saveMessageParameters(messageExt);

			}
		} catch (Exception e) {
			// Tracing failures are logged at debug level and never replace the pull result.
			AgentProxy.getAgent().getLogger().debug("DefaultMQPullConsumerImpl pullSyncImpl exception : {}", e.getMessage());
		}
			return resultPullResult;
	}

	@Trace(dispatcher = true,actionType = "web")
	public PullResult pullBlockIfNotFound(
			MessageQueue mq, String subExpression, long offset, int maxNums)
			throws  MQClientException, RemotingException, MQBrokerException, InterruptedException{
		// Follows the same record-after-pull steps as pullSyncImpl, but this method is public and
		// declares the broker, client, remoting and interrupt exceptions thrown by the real call.
		PullResult resultPullResult = (PullResult ) Inspecter.callOriginal();
		List<MessageExt> responseMessages  = resultPullResult.getMsgFoundList();

		try {
			if (RocketMqHelper.isMqEnabled() && responseMessages != null && responseMessages.size() > 0) {

				AgentProxy.privateApi.addCustomAttribute("message.count", responseMessages.size());

				MessageExt messageExt = responseMessages.get(0);
				RocketMqHelper.recordConsume(messageExt, messageExt.getBornHost(), AgentProxy.getAgent().getTracedMethod());
				RocketMqHelper.nameTransaction(messageExt.getTopic());
				RocketMqHelper.saveMessageParameters(messageExt);

			}
		} catch (Exception e) {
			AgentProxy.getAgent().getLogger().debug("DefaultMQPullConsumerImpl pullBlockIfNotFound exception : {}", e.getMessage());
		}
		return resultPullResult;
	}
}
