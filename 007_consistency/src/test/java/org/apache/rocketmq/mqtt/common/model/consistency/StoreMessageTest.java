/*
 * Checks the generated StoreMessage protobuf class. A full round trip keeps all set fields and the
 * user property map, and a one-entry map has a known serialized size. Absent fields read as
 * defaults, and a truncated message is rejected.
 */
package org.apache.rocketmq.mqtt.common.model.consistency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import org.junit.jupiter.api.Test;

class StoreMessageTest {

    @Test
    void roundTripKeepsEveryFieldAndProperties() throws Exception {
        StoreMessage message = StoreMessage.newBuilder()
                .setMsgId("id").setFirstTopic("a").setOriginTopic("a/b")
                .setOffset(10L).setNextOffset(11L).setRetry(2).setRetained(true).setIsEmpty(true)
                .setPayload(ByteString.copyFromUtf8("p")).setBornTimestamp(1L).setStoreTimestamp(2L).setAck(3)
                .putUserProperties("a", "b").putUserProperties("k", "v")
                .build();
        byte[] bytes = message.toByteArray();
        assertEquals(bytes.length, message.getSerializedSize());
        StoreMessage parsed = StoreMessage.parseFrom(bytes);
        assertEquals(message, parsed);
        assertEquals(message.hashCode(), parsed.hashCode());
        assertEquals("a/b", parsed.getOriginTopic());
        assertEquals(11L, parsed.getNextOffset());
        assertTrue(parsed.getIsEmpty());
        assertEquals(2L, parsed.getStoreTimestamp());
        assertEquals("v", parsed.getUserPropertiesOrThrow("k"));
        assertEquals(2, parsed.getUserPropertiesCount());
    }

    @Test
    void mapEntrySizeCountsTagsAndLengths() {
        StoreMessage message = StoreMessage.newBuilder().putUserProperties("a", "b").build();
        // The size is 8 bytes. The map field's tag (1) and entry length (1) come first. Inside the
        // entry are the key's tag, length and byte a (3) and the value's tag, length and byte b
        // (3), so 1 + 1 + 3 + 3 = 8. This holds only while the map's field number fits a one-byte
        // tag.
        assertEquals(8, message.getSerializedSize());
    }

    @Test
    void absentFieldsReadAsDefaults() throws Exception {
        // An empty array is a valid message with no fields set, so every getter returns its proto3
        // default.
        StoreMessage parsed = StoreMessage.parseFrom(new byte[0]);
        assertEquals("", parsed.getMsgId());
        assertEquals(0L, parsed.getOffset());
        assertFalse(parsed.getRetained());
        assertEquals(ByteString.EMPTY, parsed.getPayload());
        assertTrue(parsed.getUserPropertiesMap().isEmpty());
        assertEquals("none", parsed.getUserPropertiesOrDefault("missing", "none"));
        assertThrows(IllegalArgumentException.class, () -> parsed.getUserPropertiesOrThrow("missing"));
    }

    @Test
    void truncatedBytesFailToParse() {
        byte[] bytes = StoreMessage.newBuilder().setMsgId("message-id").build().toByteArray();
        // The msgId field takes 12 bytes: its tag, its length 10, and the ten characters. Cutting
        // 3 bytes leaves 9, fewer than the length prefix promises, so parseFrom throws.
        byte[] cut = new byte[bytes.length - 3];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        assertThrows(InvalidProtocolBufferException.class, () -> StoreMessage.parseFrom(cut));
    }
}
