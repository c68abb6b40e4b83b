package org.apache.rocketmq.common.ext.protocol.consume;

/**
 * Status of a consumer offset reset. Every value except RUNNING and FINISH reports a failure.
 */
public enum ResetConsumeOffsetStatus {
	/**
	 * 处理中
	 */
	RUNNING,
	/**
	 * 处理完成
	 */
	FINISH, 
	/**
	 * 处理出错
	 */
	ERROR,
	/**
	 * brokerServer 关闭
	 */
	ERROR_BROKER_SHUTDOWN,
	/**
	 * 未找到订阅组
	 */
	ERROR_NOT_FOUND_SUBSCRIPTION_GROUP_CONFIG
}
