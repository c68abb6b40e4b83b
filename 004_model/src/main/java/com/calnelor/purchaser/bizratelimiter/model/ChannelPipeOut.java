/*
 * Consumer side of a channel: delivers queued requests to a BizSender, and is closeable.
 */
package com.calnelor.purchaser.bizratelimiter.model;

import java.io.Closeable;

public interface ChannelPipeOut extends Closeable
{
    /**
     * 接收并处理上送请求
     *
     * @param bizSender 接收处理实例
     */
    void receive(BizSender bizSender);
}
