/*
 * Builds the record logged for a consumed message. It copies the caller's properties, adds fixed
 * keys that describe the outcome, serializes the map to JSON as the body, and also sets each
 * non-null entry as a message property.
 */
package com.huawei.it.eip.ump.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.huawei.it.eip.ump.common.constant.UmpConstants;
import com.huawei.it.eip.ump.common.log.LogOperateType;

import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageAccessor;

/**
 * 消息日志工具
 */
public class LogUtils {
    /**
     * The log record of one consumed message, to the log topic: the message's properties plus
     * what happened to it, as properties and as a JSON body.
     */
    public static Message toLogMessage(Map<String, String> userProperties, String mqMsgId, String topic,
        LogOperateType logOperateType, String umpNamesrvUrls, int messageSize) {
        Map<String, String> properties = CommonUtils.mapCoppy(userProperties);
        // The fixed keys are put after the copy, so they overwrite any user property of the same
        // name.
        properties.put("mq_message_id", mqMsgId);
        properties.put("topic", topic);
        properties.put("operate_type", logOperateType.name());
        properties.put("ump_namesrv_urls", umpNamesrvUrls);
        properties.put("message_size", String.valueOf(messageSize));
        properties.put("log_time", String.valueOf(System.currentTimeMillis()));
        Message message = new Message(UmpConstants.LOG_TOPIC, JSON.toJSONBytes(properties));
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            // Null values, such as a null mqMsgId, are not set as message properties.
            if (entry.getValue() != null) {
                MessageAccessor.putProperty(message, entry.getKey(), entry.getValue());
            }
        }
        // The keys come from the message_id entry of the user properties and are null if that
        // entry is absent.
        message.setKeys(properties.get("message_id"));
        return message;
    }
}
