package com.calnelor.purchaser.bizratelimiter.config;

import java.util.List;

import lombok.Data;

/**
 * A channel and the rate limits that all its requests pass.
 */
@Data
public class ChannelConfig
{
    private String code;

    private String name;

    private List<RateLimitConfig> rateLimits;
}
