/*
 * A checked exception for client failures, such as a missing setting or a send on a stopped
 * producer; its constructors mirror the three forms of Exception.
 */
package com.huawei.it.eip.ump.common.exception;

/**
 * 客户端异常
 */
public class UmpException extends Exception {
    private static final long serialVersionUID = 1L;

    public UmpException(String message) {
        super(message);
    }

    public UmpException(String message, Throwable cause) {
        super(message, cause);
    }

    public UmpException(Throwable cause) {
        super(cause);
    }
}
