package com.calnelor.purchaser.bizratelimiter.model;

import com.calnelor.purchaser.bizratelimiter.config.RateLimitConfig;

import lombok.Getter;

/**
 * A rate limit: rate permits every rateInterval rateIntervalUnit, kept in Redis under its key.
 */
@Getter
public class RateLimit
{
    /**
     * Same constant names as Redisson's RateIntervalUnit.
     */
    public enum IntervalUnit
    {
        MILLISECONDS, SECONDS, MINUTES, HOURS, DAYS
    }

    private String rateLimitKey;

    private long rate;

    private long rateInterval;

    private IntervalUnit rateIntervalUnit;

    static RateLimit createInstance(RateLimitConfig config)
    {
        RateLimit rateLimit = new RateLimit();
        rateLimit.rateLimitKey = config.getRateLimitKey();
        rateLimit.rate = config.getRate();
        rateLimit.rateInterval = config.getRateInterval();
        rateLimit.rateIntervalUnit = config.getRateIntervalUnit();
        return rateLimit;
    }
}
