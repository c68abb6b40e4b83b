/*
 * Producer side of a channel: publishes each request as a RocketMQ message on the channel's topic.
 * The producer is built once in createInstance, with up to five attempts, and send reuses it until
 * close. Each message carries the request's bizQuantity as a property, so the consumer side can
 * check rate limits before it parses the body.
 */
package com.calnelor.purchaser.bizratelimiter.model.impl;

import com.alibaba.fastjson2.JSON;
import com.calnelor.purchaser.bizratelimiter.config.RmqConfig;
import com.calnelor.purchaser.bizratelimiter.exception.DowngradeException;
import com.calnelor.purchaser.bizratelimiter.model.BizRequest;
import com.calnelor.purchaser.bizratelimiter.model.ChannelPipeIn;

import java.io.IOException;
import java.time.Duration;

import org.apache.rocketmq.client.apis.ClientConfiguration;
import org.apache.rocketmq.client.apis.ClientConfigurationBuilder;
import org.apache.rocketmq.client.apis.ClientServiceProvider;
import org.apache.rocketmq.client.apis.StaticSessionCredentialsProvider;
import org.apache.rocketmq.client.apis.message.Message;
import org.apache.rocketmq.client.apis.producer.Producer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RmqChannelPipeIn implements ChannelPipeIn
{
    private static final Logger log = LoggerFactory.getLogger(RmqChannelPipeIn.class);

    /**
     * Loaded once for the class, and used by every instance to build producers and messages.
     */
    private static final ClientServiceProvider provider = ClientServiceProvider.loadService();

    private Producer producer;

    private String topic;

    public static RmqChannelPipeIn createInstance(RmqConfig config, String topic)
    {
        RmqChannelPipeIn rmqChannelPipeIn = new RmqChannelPipeIn();
        rmqChannelPipeIn.topic = topic;

        log.info(String.format("准备创建Producer[%s]", topic));
        rmqChannelPipeIn.producer = createProducer(config, topic);
        log.info(String.format("创建Producer[%s]完毕", topic));

        return rmqChannelPipeIn;
    }

    /**
     * Uses a 5-second request timeout and static access and secret keys. The loop retries
     * immediately; the counter i runs 0 to 4, so the fifth failure throws a DowngradeException
     * that keeps the last cause.
     */
    private static Producer createProducer(RmqConfig config, String topic)
    {
        ClientConfigurationBuilder clientConfigurationBuilder = ClientConfiguration.newBuilder()
            .setRequestTimeout(Duration.ofSeconds(5L))
            .setEndpoints(config.getEndpoints());

        StaticSessionCredentialsProvider credentialsProvider = new StaticSessionCredentialsProvider(
            config.getAccessKey(), config.getSecretKey()
        );
        ClientConfiguration configuration = clientConfigurationBuilder
            .setCredentialProvider(credentialsProvider)
            .build();

        for (int i = 0; ; i++)
        {
            try
            {
                return provider.newProducerBuilder()
                    .setTopics(topic)
                    .setClientConfiguration(configuration)
                    .build();
            }
            catch (Throwable throwable)
            {
                if (i >= 4)
                {
                    throw DowngradeException.create(String.format("RocketMQ Producer[%s] has been built failed", topic), throwable);
                }
            }
        }
    }

    @Override
    public void send(BizRequest request) throws DowngradeException
    {
        // bizQuantity is stored as a decimal string property, and the body is the whole request
        // serialized as JSON bytes.
        Message message = provider.newMessageBuilder()
            .setTopic(topic)
            .addProperty("bizQuantity", String.valueOf(request.getBizQuantity()))
            .setBody(JSON.toJSONBytes(request))
            .build();

        // Any failure while sending, including runtime errors, is turned into a DowngradeException
        // that keeps the original cause.
        try
        {
            producer.send(message);
        }
        catch (Throwable throwable)
        {
            throw DowngradeException.create("RocketMQ Message has been sent failed", throwable);
        }
    }

    @Override
    public void close() throws IOException
    {
        producer.close();
    }
}
