package com.calnelor.purchaser.bizratelimiter.config;

import java.util.List;

import lombok.Data;

/**
 * An application, where its requests are kept (Redis and RocketMQ), and its channels.
 */
@Data
public class ApplicationConfig
{
    private String code;

    private String name;

    private ReservoirConfig reservoir;

    private List<ChannelConfig> channels;
}
