/*
 * Builds an application from its config: one Redis client, held in a context that is shared with
 * one channel per configured channel entry. Callers look channels up by code with loadChannel.
 * gracefullyShutdown closes every channel and then the Redis client, so the client outlives all
 * the channels that use it.
 */
package com.calnelor.purchaser.bizratelimiter.model;

import com.calnelor.purchaser.bizratelimiter.config.ApplicationConfig;
import com.calnelor.purchaser.bizratelimiter.config.RedisConfig;
import com.calnelor.purchaser.bizratelimiter.exception.DowngradeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application
{

    private static final Logger log = LoggerFactory.getLogger(Application.class);

    private String code;

    private String name;

    private ApplicationContext context;

    private List<Channel> channels;

    /**
     * The Redis client is created first because the context needs it, and every channel is built
     * with that context. A null channel list in the config gives an empty list, not null.
     */
    static Application createInstance(ApplicationConfig config, String env)
    {
        Application application = new Application();

        RedissonClient redissonClient = createRedissonClient(config.getReservoir().getRedis());

        application.context = new ApplicationContext(env, config.getCode(), redissonClient == null, redissonClient);

        application.code = config.getCode();
        application.name = config.getName();

        // Channels keep the order of the config entries, and each one receives the same context
        // instance.
        application.channels = Optional.ofNullable(config.getChannels())
            .map(e -> e.stream()
                .map(c -> Channel.createInstance(c, config.getReservoir(), application.context))
                .collect(Collectors.toList())
            ).orElse(new ArrayList<>());

        return application;
    }

    private Application()
    {

    }

    /**
     * Returns the first channel whose code equals the argument, so with duplicate codes the
     * earlier entry wins. Returns null when no channel matches.
     */
    public Channel loadChannel(String code)
    {
        return channels.stream()
            .filter(e -> e.getCode().equals(code))
            .findFirst()
            .orElse(null);
    }


    @SneakyThrows
    public void gracefullyShutdown()
    {
        // A channel that fails to shut down does not keep the others or Redis open; the first
        // failure is thrown at the end, with the later ones suppressed in it.
        Exception failure = null;
        for (Channel channel : channels)
        {
            try
            {
                channel.gracefullyShutdown();
            }
            catch (Exception e)
            {
                if (failure == null)
                {
                    failure = e;
                }
                else
                {
                    failure.addSuppressed(e);
                }
            }
        }

        // Runs after every channel has been tried, even when some failed, because the channels'
        // consumers hold rate limiters on this client.
        context.getRedissonClient().shutdown();
        if (failure != null)
        {
            throw failure;
        }
    }

    /**
     * Connects to a single Redis server using the configured address, password and database.
     */
    private static RedissonClient createRedissonClient(RedisConfig redisConfig)
    {
        Config config = new Config();
        config.useSingleServer()
            .setAddress(redisConfig.getAddress())
            .setPassword(redisConfig.getPassword())
            .setDatabase(redisConfig.getDatabase());

        // 最多尝试10次，全部失败后抛出降级异常
        for (int i = 0; ; i++)
        {
            try
            {
                return Redisson.create(config);
            }
            catch (Throwable throwable)
            {
                // Retries run back to back with no pause. Only the last failure becomes the cause
                // of the DowngradeException, and earlier ones are dropped.
                if (i >= 9)
                {
                    throw DowngradeException.create("Redisson Client has been created failed", throwable);
                }
            }
        }
    }

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }
}
