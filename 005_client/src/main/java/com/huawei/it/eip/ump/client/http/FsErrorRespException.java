/*
 * A checked exception that keeps the HTTP status code next to the message; the file client test
 * expects 401 for a wrong token.
 */
package com.huawei.it.eip.ump.client.http;

/**
 * 文件服务返回的错误状态
 */
public class FsErrorRespException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public FsErrorRespException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
