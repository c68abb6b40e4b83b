package com.huawei.it.eip.ump.common.log;

/**
 * 消息日志的操作类型
 */
public enum LogOperateType {
    /** 消费成功 */
    RECEIVE_SUCCESS,
    /** 消费失败，稍后重试 */
    RECEIVE_ERROR
}
