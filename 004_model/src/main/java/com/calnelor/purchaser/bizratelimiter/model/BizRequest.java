package com.calnelor.purchaser.bizratelimiter.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A business request; it passes the rate limits with bizQuantity permits. It travels as JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BizRequest
{
    private String bizId;

    private long bizQuantity;
}
