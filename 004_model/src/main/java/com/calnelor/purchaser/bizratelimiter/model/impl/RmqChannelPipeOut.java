/*
 * Consumer side of a channel: one background thread pulls up to three messages at a time from the
 * channel's topic. A message is let through only when every Redis rate limiter of the channel
 * grants permits for its bizQuantity. Permitted messages are parsed back to BizRequest, passed to
 * the BizSender and acked. Refused ones are hidden from the broker for another 30 seconds and
 * retried within the same batch. createInstance builds the limiters, receive starts the thread,
 * and close stops it through the volatile closed flag and an interrupt.
 */
package com.calnelor.purchaser.bizratelimiter.model.impl;

import com.alibaba.fastjson2.JSON;
import com.calnelor.purchaser.bizratelimiter.config.RmqConfig;
import com.calnelor.purchaser.bizratelimiter.exception.DowngradeException;
import com.calnelor.purchaser.bizratelimiter.model.ApplicationContext;
import com.calnelor.purchaser.bizratelimiter.model.BizRequest;
import com.calnelor.purchaser.bizratelimiter.model.BizSender;
import com.calnelor.purchaser.bizratelimiter.model.ChannelPipeOut;
import com.calnelor.purchaser.bizratelimiter.model.RateLimit;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.apache.rocketmq.client.apis.ClientConfiguration;
import org.apache.rocketmq.client.apis.ClientConfigurationBuilder;
import org.apache.rocketmq.client.apis.ClientServiceProvider;
import org.apache.rocketmq.client.apis.StaticSessionCredentialsProvider;
import org.apache.rocketmq.client.apis.consumer.FilterExpression;
import org.apache.rocketmq.client.apis.consumer.FilterExpressionType;
import org.apache.rocketmq.client.apis.consumer.SimpleConsumer;
import org.apache.rocketmq.client.apis.message.MessageView;
import org.redisson.api.RRateLimiter;
import org.redisson.api.RateIntervalUnit;
import org.redisson.api.RateType;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RmqChannelPipeOut implements ChannelPipeOut
{
    private static final Logger log = LoggerFactory.getLogger(RmqChannelPipeOut.class);
    private static final ClientServiceProvider provider = ClientServiceProvider.loadService();

    private SimpleConsumer consumer;

    private RedissonClient redissonClient;
    /**
     * One limiter per RateLimit, named "<topic>-<rateLimitKey>". Instances that use the same topic
     * and key therefore share one Redis limiter.
     */
    private List<RRateLimiter> rateLimiters;

    private volatile boolean closed;
    private volatile Thread receiver;


    public static RmqChannelPipeOut createInstance(RmqConfig rmqConfig, ApplicationContext context, String topic, List<RateLimit> rateLimits)
    {
        RmqChannelPipeOut pipeOut = new RmqChannelPipeOut();
        pipeOut.consumer = createSimpleConsumer(rmqConfig, topic);

        pipeOut.redissonClient = context.getRedissonClient();
        pipeOut.rateLimiters = rateLimits.stream()
            .map(e -> {
                RRateLimiter rateLimiter = pipeOut.redissonClient.getRateLimiter(String.format("%s-%s", topic, e.getRateLimitKey()));
                // RateType.OVERALL shares the rate across every client of that limiter. The unit
                // is mapped by enum name, so a unit with no RateIntervalUnit constant of the same
                // name makes valueOf throw IllegalArgumentException.
                rateLimiter.setRate(RateType.OVERALL, e.getRate(), e.getRateInterval(), RateIntervalUnit.valueOf(e.getRateIntervalUnit().name()));

                return rateLimiter;
            }).collect(Collectors.toList());

        return pipeOut;
    }

    /**
     * Consumer group "<topic>-Consumer" subscribes to every tag on the topic and long-polls for up
     * to 30 seconds per fetch.
     */
    private static SimpleConsumer createSimpleConsumer(RmqConfig rmqConfig, String topic)
    {
        ClientConfigurationBuilder clientConfigurationBuilder = ClientConfiguration.newBuilder()
            .setRequestTimeout(Duration.ofSeconds(5L))
            .setEndpoints(rmqConfig.getEndpoints());

        StaticSessionCredentialsProvider credentialsProvider = new StaticSessionCredentialsProvider(
            rmqConfig.getAccessKey(), rmqConfig.getSecretKey()
        );
        ClientConfiguration configuration = clientConfigurationBuilder
            .setCredentialProvider(credentialsProvider)
            .build();

        for (int i = 0; ; i++)
        {
            try
            {
                return provider.newSimpleConsumerBuilder()
                    .setClientConfiguration(configuration)
                    .setConsumerGroup(topic + "-Consumer")
                    .setSubscriptionExpressions(Collections.singletonMap(topic, new FilterExpression("*", FilterExpressionType.TAG)))
                    .setAwaitDuration(Duration.ofSeconds(30L))
                    .build();
            }
            catch (Throwable throwable)
            {
                // i runs 0 to 9, so the tenth immediate failure throws, keeping only the last
                // cause.
                if (i >= 9)
                {
                    throw DowngradeException.create("RocketMQ Consumer has been built failed", throwable);
                }
            }
        }
    }

    @Override
    public void receive(BizSender bizSender)
    {
        receiver = new Thread(() -> {
            List<MessageView> messageViews = Collections.emptyList();
            Iterator<MessageView> iter;
            MessageView messageView;
            while (!closed)
            {
                try
                {
                    // Takes at most 3 messages and keeps them invisible to other consumers for 30
                    // seconds.
                    messageViews = consumer.receive(3, Duration.ofSeconds(30L));
                    // The limiters that already granted a message keep their permits for it, so a
                    // retry asks only the ones that refused.
                    Map<MessageView, Set<RRateLimiter>> grantedLimiters = new HashMap<>();
                    // Re-scans the batch until every message has been acked. Only permitted
                    // messages are removed from the list, so refused ones are tried again on the
                    // next pass.
                    while (messageViews.size() > 0)
                    {
                        iter = messageViews.iterator();
                        while (iter.hasNext())
                        {
                            messageView = iter.next();

                            // A missing or non-numeric property throws here. The outer catch logs
                            // it, and the rest of the batch is left to reappear after its
                            // invisible time.
                            long bizQuantity = Long.parseLong(messageView.getProperties().get("bizQuantity"));
                            Set<RRateLimiter> granted = grantedLimiters.computeIfAbsent(messageView, e -> new HashSet<>());
                            // allMatch stops at the first limiter that refuses, so later limiters
                            // are not asked on that pass.
                            boolean isPermitted = rateLimiters.stream()
                                .allMatch(e -> {
                                    // Caps the request at the limiter's rate so oversized
                                    // quantities can still pass. For example, with rate 100 and
                                    // bizQuantity 250, 100 permits are requested.
                                    long actualBizQuantity = Math.min(bizQuantity, e.getConfig().getRate());

                                    // tryAcquire waits up to one second. granted.add returns true
                                    // for a new element, so it records the grant without changing
                                    // the result.
                                    return granted.contains(e) || (e.tryAcquire(actualBizQuantity, 1L, TimeUnit.SECONDS) && granted.add(e));
                                });
                            if (isPermitted)
                            {
                                BizRequest bizRequest = JSON.parseObject(StandardCharsets.UTF_8.decode(messageView.getBody()).toString(), BizRequest.class);

                                // Sends before acking. If send throws, the message stays unacked
                                // and the broker delivers it again once its invisible time ends.
                                bizSender.send(bizRequest);
                                consumer.ack(messageView);
                                iter.remove();
                            }
                            else
                            {
                                // Extends the hidden time so the broker does not redeliver this
                                // message while this loop is still retrying it.
                                consumer.changeInvisibleDuration(messageView, Duration.ofSeconds(30L));
                            }
                        }
                    }
                }
                catch (Throwable e)
                {
                    // 消费消息时遇到问题记录日志，稍等一秒后继续下一轮拉取
                    if (!closed)
                    {
                        // Runs only while open. After close, a failure comes from the interrupted
                        // fetch or the closed consumer, and the loop ends without logging or
                        // waiting.
                        log.warn("receiving or handing on requests failed", e);
                        LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(1L));
                    }
                }
            }

        });
        receiver.start();
    }

    @Override
    public void close() throws IOException
    {
        // Ends the receiving thread's loop; its current fetch is interrupted, as it may never return
        // once the consumer is closed.
        closed = true;
        // receiver is null when receive was never called.
        if (receiver != null)
        {
            receiver.interrupt();
        }
        // Closed after the flag and the interrupt, so the loop sees closed and does not log the
        // resulting failure.
        consumer.close();
    }
}
