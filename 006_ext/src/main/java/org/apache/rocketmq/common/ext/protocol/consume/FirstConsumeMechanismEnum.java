/*
 * Maps integer codes to three ways a consumer picks its first message, each with a text label. The
 * static get method turns a code back into a constant.
 */
package org.apache.rocketmq.common.ext.protocol.consume;

public enum  FirstConsumeMechanismEnum {
	/**
	 * 有客户端指定
	 */
	CLIENT(1,"由客户端指定"),
	/**
	 * 第一条开始消费
	 */
	FIRST(2,"第一条开始消费"),
	/**
	 * 最后一条开始消费
	 */
	LAST(3,"从接入点开始消费");

	private int code;
	private String name;

	FirstConsumeMechanismEnum(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Unboxes code and scans values() in order. Null, or an unmatched code such as 4, returns null
	 * rather than throwing.
	 */
	public static FirstConsumeMechanismEnum get(Integer code){
		if(code == null) {
			return null;
		}
		for(FirstConsumeMechanismEnum pm : values()) {
			if(pm.getCode() == code) {
				return pm;
			}
		}
		return null;
	}
}
