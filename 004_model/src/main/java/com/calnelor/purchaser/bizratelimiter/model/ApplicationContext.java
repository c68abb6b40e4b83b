package com.calnelor.purchaser.bizratelimiter.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.redisson.api.RedissonClient;

/**
 * What an application's channels share: its environment, its code and its Redis client.
 */
@Getter
@AllArgsConstructor
public class ApplicationContext
{
    private final String env;

    private final String code;

    /**
     * True when there is no Redis client.
     */
    private final boolean downgraded;

    private final RedissonClient redissonClient;
}
