package com.huawei.it.eip.ump.common.constant;

/**
 * 客户端常量
 */
public class UmpConstants {
    /** 远程调用超时时间（毫秒） */
    public static final long TIMEOUT_MILLIS = 3000L;

    /** 消费日志消息的主题 */
    public static final String LOG_TOPIC = "ump_client_log";
}
