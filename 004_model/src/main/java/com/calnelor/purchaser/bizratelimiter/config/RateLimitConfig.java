package com.calnelor.purchaser.bizratelimiter.config;

import com.calnelor.purchaser.bizratelimiter.model.RateLimit;

import lombok.Data;

/**
 * One rate limit of a channel: rate permits every rateInterval rateIntervalUnit.
 */
@Data
public class RateLimitConfig
{
    private String rateLimitKey;

    private long rate;

    private long rateInterval;

    private RateLimit.IntervalUnit rateIntervalUnit;
}
