package com.calnelor.purchaser.bizratelimiter.model;

import com.calnelor.purchaser.bizratelimiter.exception.DowngradeException;

import java.io.Closeable;

/**
 * Takes the requests that flow into a channel.
 */
public interface ChannelPipeIn extends Closeable
{
    void send(BizRequest request) throws DowngradeException;
}
