/*
 * Lists the three starting points a consumer can choose, mapped one to one onto RocketMQ's values.
 */
package com.huawei.it.eip.ump.client.consumer;

public enum ConsumeFromWhere {
    /**
     * 从当前位置开始消费
     */
    CONSUME_FROM_LAST_OFFSET,
    /**
     * 从初始位置开始消费
     */
    CONSUME_FROM_FIRST_OFFSET,
    /**
     * 从指定时间开始消费
     */
    CONSUME_FROM_TIMESTAMP
}
