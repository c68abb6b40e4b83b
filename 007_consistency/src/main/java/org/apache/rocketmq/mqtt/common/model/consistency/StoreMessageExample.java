/*
 * Builds a StoreMessage with offsets, a retry count, the retained flag, a UTF-8 payload, the
 * current time as born timestamp and two user properties. It serializes the message with protobuf
 * and parses the bytes back. It then prints the byte count, whether the parsed copy equals the
 * original, the message text, the payload and the property map.
 */
package org.apache.rocketmq.mqtt.common.model.consistency;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Builds a StoreMessage with user properties, serializes it, parses it back and prints it.
 */
public class StoreMessageExample {
    public static void main(String[] args) throws InvalidProtocolBufferException {
        StoreMessage message = StoreMessage.newBuilder()
                .setMsgId("msg-1")
                .setFirstTopic("topic/a")
                .setOriginTopic("topic/a/b")
                .setOffset(7L)
                .setNextOffset(8L)
                .setRetry(1)
                .setRetained(true)
                .setPayload(ByteString.copyFromUtf8("hello"))
                .setBornTimestamp(System.currentTimeMillis())
                .setAck(1)
                .putUserProperties("qos", "1")
                .putUserProperties("clientId", "client-1")
                .build();
        byte[] bytes = message.toByteArray();
        StoreMessage parsed = StoreMessage.parseFrom(bytes);
        // The generated equals compares field by field, so this prints true when the round trip
        // keeps every field that was set.
        System.out.println("serialized " + bytes.length + " bytes, equal=" + parsed.equals(message));
        System.out.println(parsed);
        System.out.println("payload: " + parsed.getPayload().toStringUtf8());
        System.out.println("userProperties: " + parsed.getUserPropertiesMap());
    }
}
