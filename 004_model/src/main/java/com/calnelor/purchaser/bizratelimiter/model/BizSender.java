package com.calnelor.purchaser.bizratelimiter.model;

/**
 * Receives the requests of a channel once the rate limits let them through.
 */
public interface BizSender
{
    void send(BizRequest request);
}
