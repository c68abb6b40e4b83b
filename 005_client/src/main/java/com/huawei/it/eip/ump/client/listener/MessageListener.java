/*
 * Defines a single callback that receives one Message and reports the outcome as a ConsumeStatus.
 */
package com.huawei.it.eip.ump.client.listener;

import com.huawei.it.eip.ump.client.consumer.ConsumeStatus;
import com.huawei.it.eip.ump.common.message.Message;

import java.io.UnsupportedEncodingException;

public interface MessageListener {
    ConsumeStatus consume(Message message) throws UnsupportedEncodingException;
}
