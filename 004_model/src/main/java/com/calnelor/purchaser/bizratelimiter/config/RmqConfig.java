package com.calnelor.purchaser.bizratelimiter.config;

import lombok.Data;

/**
 * RocketMQ 5 proxy endpoints (e.g. "127.0.0.1:8081") and credentials.
 */
@Data
public class RmqConfig
{
    private String endpoints;

    private String accessKey;

    private String secretKey;
}
