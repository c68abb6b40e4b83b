package com.huawei.it.eip.ump.client.admin;

/**
 * 管理Ump客户端的工具
 */

public interface UmpAdmin {
	// 检查Ump客户端是否启动完成
    boolean isStarted();
    // 检查Ump客户端是否已经关闭？
    boolean isClosed();
}
