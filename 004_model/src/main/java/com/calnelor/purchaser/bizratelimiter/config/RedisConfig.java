package com.calnelor.purchaser.bizratelimiter.config;

import lombok.Data;

/**
 * Redis server, e.g. address "redis://127.0.0.1:6379"; no password is null.
 */
@Data
public class RedisConfig
{
    private String address;

    private String password;

    private int database;
}
