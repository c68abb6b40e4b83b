/*
 * Ties a producer pipe and a consumer pipe to one RocketMQ topic derived from the environment, the
 * application code and the channel code. Requests enter through flowInRateLimit and are published
 * by the producer. The consumer pipe hands them to the registered BizSender only when the
 * channel's rate limits allow it. register must be called before flowInRateLimit.
 */
package com.calnelor.purchaser.bizratelimiter.model;

import com.calnelor.purchaser.bizratelimiter.config.ChannelConfig;
import com.calnelor.purchaser.bizratelimiter.config.ReservoirConfig;
import com.calnelor.purchaser.bizratelimiter.exception.BizRateLimiterException;
import com.calnelor.purchaser.bizratelimiter.model.impl.RmqChannelPipeIn;
import com.calnelor.purchaser.bizratelimiter.model.impl.RmqChannelPipeOut;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class Channel
{
    private String code;
    private String name;

    private List<RateLimit> rateLimits;

    private ApplicationContext context;

    private BizSender bizSender;

    private ChannelPipeIn channelPipeIn;
    private ChannelPipeOut channelPipeOut;

    /**
     * Rate limits are built before the pipes because the consumer pipe turns them into Redis
     * limiters. Both pipes use the same topic, so the consumer reads what the producer writes.
     */
    static Channel createInstance(ChannelConfig channelConfig, ReservoirConfig reservoirConfig, ApplicationContext context)
    {
        Channel channel = new Channel();
        channel.context = context;

        channel.code = channelConfig.getCode();
        channel.name = channelConfig.getName();

        channel.rateLimits = Optional.ofNullable(channelConfig.getRateLimits())
            .map(e -> e.stream().map(RateLimit::createInstance).collect(Collectors.toList()))
            .orElse(new ArrayList<>());

        channel.channelPipeIn = RmqChannelPipeIn.createInstance(reservoirConfig.getRocketmq(), channel.calcTopic());
        channel.channelPipeOut = RmqChannelPipeOut.createInstance(reservoirConfig.getRocketmq(), context, channel.calcTopic(), channel.rateLimits);

        return channel;
    }

    /**
     * Registering the sender also starts the consumer pipe's receiving loop. From then on, queued
     * requests flow to this sender.
     */
    public void register(BizSender bizSender)
    {
        this.bizSender = bizSender;

        channelPipeOut.receive(bizSender);
    }

    /**
     * Refuses to publish before a sender is registered, because until then nothing is consuming
     * the topic.
     */
    public void flowInRateLimit(BizRequest request)
    {
        if (bizSender == null)
        {
            throw BizRateLimiterException.create("bizSender has not been registered");
        }

        channelPipeIn.send(request);
    }

    public void gracefullyShutdown() throws IOException
    {
        // The producer is closed first so no new messages arrive while the consumer stops; the
        // consumer is closed even if that throws.
        try
        {
            channelPipeIn.close();
        }
        finally
        {
            channelPipeOut.close();
        }
    }

    /**
     * For example, env "prod", application code "shop" and channel code "sms" give the topic
     * "prod-shop-sms".
     */
    private String calcTopic()
    {
        return String.format("%s-%s-%s", context.getEnv(), context.getCode(), code);
    }

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    public List<RateLimit> getRateLimits()
    {
        return rateLimits;
    }
}
