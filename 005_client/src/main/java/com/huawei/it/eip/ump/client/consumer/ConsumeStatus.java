/*
 * Lists the two results a listener can return for a message.
 */
package com.huawei.it.eip.ump.client.consumer;

public enum ConsumeStatus {
    /**
     * 消费成功
     */
    CONSUME_SUCCESS,
    /**
     * 稍后再消费
     */
    RECONSUME_LATER
}
