/*
 * Builds the whole configuration in code, with one application, one channel and one limit, then
 * creates the Application and registers a sender that prints each request and counts down a latch.
 * It then flows the requests in and waits on the latch before shutting down. Delivery happens on
 * other threads, so the latch is what lets main know every request arrived.
 */
package com.calnelor.purchaser.bizratelimiter.model;

import com.calnelor.purchaser.bizratelimiter.config.ApplicationConfig;
import com.calnelor.purchaser.bizratelimiter.config.ChannelConfig;
import com.calnelor.purchaser.bizratelimiter.config.RateLimitConfig;
import com.calnelor.purchaser.bizratelimiter.config.RedisConfig;
import com.calnelor.purchaser.bizratelimiter.config.ReservoirConfig;
import com.calnelor.purchaser.bizratelimiter.config.RmqConfig;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Creates application "app1" in environment "test" with channel "ch1" (topic test-app1-ch1)
 * limited to 2 requests a second, flows 6 requests in and prints each one as the channel hands it
 * on, then shuts down gracefully. Arguments: Redis address, RocketMQ 5 proxy endpoint.
 */
public class ApplicationExample
{
    public static void main(String[] args) throws InterruptedException
    {
        // Each argument is optional and its default is used when it is absent; both must be given
        // to change the endpoint.
        String redisAddress = args.length > 0 ? args[0] : "redis://127.0.0.1:6379";
        String endpoints = args.length > 1 ? args[1] : "127.0.0.1:8081";

        RedisConfig redis = new RedisConfig();
        redis.setAddress(redisAddress);
        RmqConfig rocketmq = new RmqConfig();
        rocketmq.setEndpoints(endpoints);
        rocketmq.setAccessKey("");
        rocketmq.setSecretKey("");
        ReservoirConfig reservoir = new ReservoirConfig();
        reservoir.setRedis(redis);
        reservoir.setRocketmq(rocketmq);

        RateLimitConfig perSecond = new RateLimitConfig();
        perSecond.setRateLimitKey("per-second");
        perSecond.setRate(2);
        perSecond.setRateInterval(1);
        perSecond.setRateIntervalUnit(RateLimit.IntervalUnit.SECONDS);
        ChannelConfig channelConfig = new ChannelConfig();
        channelConfig.setCode("ch1");
        channelConfig.setName("channel one");
        channelConfig.setRateLimits(Collections.singletonList(perSecond));

        ApplicationConfig config = new ApplicationConfig();
        config.setCode("app1");
        config.setName("application one");
        config.setReservoir(reservoir);
        config.setChannels(Collections.singletonList(channelConfig));

        Application application = Application.createInstance(config, "test");
        Channel channel = application.loadChannel("ch1");
        int count = 6;
        // One count per request; each call of the sender counts down once.
        CountDownLatch handedOn = new CountDownLatch(count);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");
        // Registering must come before flowing in; flowing in first throws
        // BizRateLimiterException.
        channel.register(request -> {
            System.out.println(time.format(new Date()) + " handed on " + request);
            handedOn.countDown();
        });
        for (int i = 1; i <= count; i++)
        {
            // Each request asks for 1 permit; at 2 a second the first two can pass at once and the
            // other four need about two more seconds.
            channel.flowInRateLimit(new BizRequest("req-" + i, 1));
        }
        System.out.println(time.format(new Date()) + " flowed in " + count + " requests, limit "
            + perSecond.getRate() + " per second");
        // A timeout yields false rather than an exception, so the shutdown below still runs.
        boolean all = handedOn.await(60, TimeUnit.SECONDS);
        System.out.println(all ? "all requests handed on" : "not all requests handed on");
        application.gracefullyShutdown();
    }
}
