package com.calnelor.purchaser.bizratelimiter.exception;

/**
 * Redis or RocketMQ failed, so the rate limiter can't work and the caller should downgrade.
 */
public class DowngradeException extends RuntimeException
{
    protected DowngradeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public static DowngradeException create(String message, Throwable cause)
    {
        return new DowngradeException(message, cause);
    }
}
