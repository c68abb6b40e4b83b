/*
 * A mutable result of one send, holding the message id, the business id and a success flag; the
 * tests expect the id to equal the sent Message's id.
 */
package com.huawei.it.eip.ump.client.producer;

/**
 * 发送结果
 */
public class SendResult {
    private String messageId;
    private String businessId;
    /**
     * Stays false until setSuccess(true) is called.
     */
    private boolean success;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "SendResult [messageId=" + messageId + ", businessId=" + businessId + ", success=" + success + "]";
    }
}
