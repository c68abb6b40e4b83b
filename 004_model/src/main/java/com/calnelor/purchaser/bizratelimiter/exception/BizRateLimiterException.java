package com.calnelor.purchaser.bizratelimiter.exception;

/**
 * A request the rate limiter refuses to take.
 */
public class BizRateLimiterException extends RuntimeException
{
    protected BizRateLimiterException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public static BizRateLimiterException create(String message)
    {
        return new BizRateLimiterException(message, null);
    }
}
