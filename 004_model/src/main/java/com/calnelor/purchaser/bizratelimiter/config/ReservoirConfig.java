package com.calnelor.purchaser.bizratelimiter.config;

import lombok.Data;

/**
 * Redis for the rate limits, RocketMQ for the requests waiting for them.
 */
@Data
public class ReservoirConfig
{
    private RedisConfig redis;

    private RmqConfig rocketmq;
}
