/*
 * Holds one stored message record as an immutable protocol-buffer value: three text fields, a byte
 * payload, int64 offsets and timestamps, int32 counters, two flags and a string-to-string property
 * map. Data enters in one of two ways. Wire bytes go through PARSER into the parsing constructor.
 * Builder setters are copied into a new instance by buildPartial. Data leaves through writeTo and
 * getSerializedSize, which must skip exactly the same default-valued fields. Serialized size and
 * hash code are cached on the instance, and DEFAULT_INSTANCE is shared and checked by identity.
 * Text fields are held as either String or ByteString and switch form lazily when read.
 */
package org.apache.rocketmq.mqtt.common.model.consistency;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Instances are not changed after construction apart from the cached String/ByteString form of
 * text fields and the memoized size, hash and initialization flag. They are made by PARSER, by
 * Builder.buildPartial or as DEFAULT_INSTANCE.
 */
public final class StoreMessage extends
        GeneratedMessageV3 implements
        // @@protoc_insertion_point(message_implements:StoreMessage)
        StoreMessageOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use StoreMessage.newBuilder() to construct.
    private StoreMessage(GeneratedMessageV3.Builder<?> builder) {
        // Only Builder.buildPartial calls this. The field values are still unset here and are
        // assigned by buildPartial right after, so the object must not be read before that method
        // returns.
        super(builder);
    }

    /**
     * Text and payload fields start as empty, non-null values because the getters cast them
     * without a null check. Numeric and boolean fields keep Java's zero and false, which match the
     * proto3 defaults. Used for DEFAULT_INSTANCE, newInstance and as the first step of the parsing
     * constructor.
     */
    private StoreMessage() {
        msgId_
                = "";
        firstTopic_
                = "";
        originTopic_
                = "";
        payload_
                = ByteString.EMPTY;
    }

    @Override
    protected Object newInstance(
            UnusedPrivateParameter unused) {
        // Hook the base class uses to obtain a blank instance of this exact type.
        return new StoreMessage();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Holds the fields read from the wire whose tags this class does not recognise; the
        // parsing constructor fills it in its finally block.
        return this.unknownFields;
    }

    /**
     * Reads tag/value pairs until end of input and stores each value into its field. A field
     * repeated on the wire keeps its last value, and map entries accumulate.
     */
    private StoreMessage(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any input is consumed; it is passed to readMessage
        // when decoding map entries.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Bit 0x1 records that userProperties_ has already been allocated during this parse, so
        // the map is created on the first entry and reused for every later one.
        int mutable_bitField0_ = 0;
        // Unrecognised fields are collected here and attached to the message in the finally block,
        // whether or not parsing succeeds.
        UnknownFieldSet.Builder unknownFields =
                UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // A tag packs (fieldNumber << 3) | wireType; readTag returns 0 once the input is
                // exhausted.
                int tag = input.readTag();
                switch (tag) {
                    // Zero means clean end of input; no field can have number 0.
                    case 0:
                        done = true;
                        break;
                    // 10 = (1 << 3) | 2, which is field 1 with a length-delimited wire type.
                    // readStringRequireUtf8 throws InvalidProtocolBufferException if the bytes are
                    // not valid UTF-8, so a parsed text field is always stored as a String.
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        msgId_ = s;
                        break;
                    }
                    // 18 = (2 << 3) | 2 and 26 = (3 << 3) | 2; the same UTF-8 check applies to
                    // both topics.
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        firstTopic_ = s;
                        break;
                    }
                    case 26: {
                        String s = input.readStringRequireUtf8();

                        originTopic_ = s;
                        break;
                    }
                    // 32 = (4 << 3) | 0, a varint. If field 4 appears twice on the wire, the
                    // second value overwrites the first.
                    case 32: {

                        offset_ = input.readInt64();
                        break;
                    }
                    case 40: {

                        nextOffset_ = input.readInt64();
                        break;
                    }
                    // 48 = (6 << 3) | 0; a negative int32 arrives as a ten-byte varint and
                    // readInt32 truncates it back to 32 bits.
                    case 48: {

                        retry_ = input.readInt32();
                        break;
                    }
                    // 56 = (7 << 3) | 0 and 64 = (8 << 3) | 0; any nonzero varint reads as true.
                    case 56: {

                        retained_ = input.readBool();
                        break;
                    }
                    case 64: {

                        isEmpty_ = input.readBool();
                        break;
                    }
                    // 74 = (9 << 3) | 2; the payload length prefix is followed by the raw bytes.
                    case 74: {

                        payload_ = input.readBytes();
                        break;
                    }
                    // 80, 88 and 96 are fields 10, 11 and 12 with the varint wire type.
                    case 80: {

                        bornTimestamp_ = input.readInt64();
                        break;
                    }
                    case 88: {

                        storeTimestamp_ = input.readInt64();
                        break;
                    }
                    case 96: {

                        ack_ = input.readInt32();
                        break;
                    }
                    // 106 = (13 << 3) | 2. Each map pair arrives as its own nested entry message
                    // holding a key and a value, so a map with three pairs shows this tag three
                    // times.
                    case 106: {
                        if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                            userProperties_ = MapField.newMapField(
                                    UserPropertiesDefaultEntryHolder.defaultEntry);
                            mutable_bitField0_ |= 0x00000001;
                        }
                        MapEntry<String, String>
                                userProperties__ = input.readMessage(
                                UserPropertiesDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
                        // A key seen twice keeps the value from its later entry, because put
                        // replaces it.
                        userProperties_.getMutableMap().put(
                                userProperties__.getKey(), userProperties__.getValue());
                        break;
                    }
                    // Unknown tags are kept so they can be written back out. parseUnknownField
                    // returns false on an end-group tag, which ends the loop.
                    default: {
                        if (!parseUnknownField(
                                input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the partly filled message to the exception so Builder.mergeFrom can keep
            // the fields read before the error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O failure is wrapped so that callers only need to handle the
            // protocol-buffer exception type.
            throw new InvalidProtocolBufferException(
                    e).setUnfinishedMessage(this);
        } finally {
            // Runs on both success and failure, so even an unfinished message carries its unknown
            // fields.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // The descriptor lives in Request and drives reflection access and the hashCode seed.
        return Request.internal_static_StoreMessage_descriptor;
    }

    @Override
    @SuppressWarnings({"rawtypes"})
    protected MapField internalGetMapField(
            int number) {
        // Field 13 is the only map field; reflection code asking for any other number gets a
        // RuntimeException.
        switch (number) {
            case 13:
                return internalGetUserProperties();
            default:
                throw new RuntimeException(
                        "Invalid map field number: " + number);
        }
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // The accessor table binds reflection names to this class and Builder on first use and is
        // reused afterwards.
        return Request.internal_static_StoreMessage_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        StoreMessage.class, Builder.class);
    }

    public static final int MSGID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString. Each getter converts to the form it needs and
     * stores it back, and volatile makes that stored form visible to other threads.
     */
    private volatile Object msgId_;

    /**
     * <pre>
     *消息id
     * </pre>
     *
     * <code>string msgId = 1;</code>
     *
     * @return The msgId.
     */
    @Override
    public String getMsgId() {
        // Example: after parsing, msgId_ is a String and the first branch returns it. After
        // getMsgIdBytes has run, the field is a ByteString, so this call decodes it and swaps the
        // String back in.
        Object ref = msgId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            msgId_ = s;
            return s;
        }
    }

    /**
     * <pre>
     *消息id
     * </pre>
     *
     * <code>string msgId = 1;</code>
     *
     * @return The bytes for msgId.
     */
    @Override
    public ByteString
    getMsgIdBytes() {
        // Encodes the String to UTF-8 once and caches the ByteString, which lets writeTo and
        // getSerializedSize reuse the encoded bytes.
        Object ref = msgId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            msgId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int FIRSTTOPIC_FIELD_NUMBER = 2;
    /**
     * Uses the same String/ByteString dual form as msgId_.
     */
    private volatile Object firstTopic_;

    /**
     * <pre>
     第一主题
     * </pre>
     *
     * <code>string firstTopic = 2;</code>
     *
     * @return The firstTopic.
     */
    @Override
    public String getFirstTopic() {
        // Decodes and caches like getMsgId.
        Object ref = firstTopic_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            firstTopic_ = s;
            return s;
        }
    }

    /**
     * <pre>
     第一主题
     * </pre>
     *
     * <code>string firstTopic = 2;</code>
     *
     * @return The bytes for firstTopic.
     */
    @Override
    public ByteString
    getFirstTopicBytes() {
        // Encodes and caches like getMsgIdBytes.
        Object ref = firstTopic_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            firstTopic_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int ORIGINTOPIC_FIELD_NUMBER = 3;
    /**
     * Uses the same String/ByteString dual form as msgId_.
     */
    private volatile Object originTopic_;

    /**
     * <pre>
     原始主题
     * </pre>
     *
     * <code>string originTopic = 3;</code>
     *
     * @return The originTopic.
     */
    @Override
    public String getOriginTopic() {
        // Decodes and caches like getMsgId.
        Object ref = originTopic_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            String s = bs.toStringUtf8();
            originTopic_ = s;
            return s;
        }
    }

    /**
     * <pre>
     原始主题
     * </pre>
     *
     * <code>string originTopic = 3;</code>
     *
     * @return The bytes for originTopic.
     */
    @Override
    public ByteString
    getOriginTopicBytes() {
        // Encodes and caches like getMsgIdBytes.
        Object ref = originTopic_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            originTopic_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int OFFSET_FIELD_NUMBER = 4;
    /**
     * Zero counts as unset under proto3 rules: it is not written, and it does not override another
     * value when merging.
     */
    private long offset_;

    /**
     * <pre>
     第一主题的偏移位置
     * </pre>
     *
     * <code>int64 offset = 4;</code>
     *
     * @return The offset.
     */
    @Override
    public long getOffset() {
        return offset_;
    }

    public static final int NEXTOFFSET_FIELD_NUMBER = 5;
    /**
     * Same zero-means-unset rule as offset_.
     */
    private long nextOffset_;

    /**
     * <pre>
     用于ack后标记拉取
     * </pre>
     *
     * <code>int64 nextOffset = 5;</code>
     *
     * @return The nextOffset.
     */
    @Override
    public long getNextOffset() {
        return nextOffset_;
    }

    public static final int RETRY_FIELD_NUMBER = 6;
    /**
     * Written as a varint, so small non-negative counts cost one or two bytes while any negative
     * value costs ten.
     */
    private int retry_;

    /**
     * <pre>
     重试次数
     * </pre>
     *
     * <code>int32 retry = 6;</code>
     *
     * @return The retry.
     */
    @Override
    public int getRetry() {
        return retry_;
    }

    public static final int RETAINED_FIELD_NUMBER = 7;
    /**
     * false is the default and is never written; only true reaches the wire.
     */
    private boolean retained_;

    /**
     * <pre>
     是否保留消息
     * </pre>
     *
     * <code>bool retained = 7;</code>
     *
     * @return The retained.
     */
    @Override
    public boolean getRetained() {
        return retained_;
    }

    public static final int ISEMPTY_FIELD_NUMBER = 8;
    private boolean isEmpty_;

    /**
     * <pre>
     是否为空
     * </pre>
     *
     * <code>bool isEmpty = 8;</code>
     *
     * @return The isEmpty.
     */
    @Override
    public boolean getIsEmpty() {
        return isEmpty_;
    }

    public static final int PAYLOAD_FIELD_NUMBER = 9;
    /**
     * Never null: it starts as ByteString.EMPTY and the builder setter rejects null.
     */
    private ByteString payload_;

    /**
     * <pre>
     消息体
     * </pre>
     *
     * <code>bytes payload = 9;</code>
     *
     * @return The payload.
     */
    @Override
    public ByteString getPayload() {
        return payload_;
    }

    public static final int BORNTIMESTAMP_FIELD_NUMBER = 10;
    /**
     * Any long is accepted; the code applies no unit or range check, and 0 is treated as unset.
     */
    private long bornTimestamp_;

    /**
     * <pre>
     客户端消息产生时间戳
     * </pre>
     *
     * <code>int64 bornTimestamp = 10;</code>
     *
     * @return The bornTimestamp.
     */
    @Override
    public long getBornTimestamp() {
        return bornTimestamp_;
    }

    public static final int STORETIMESTAMP_FIELD_NUMBER = 11;
    private long storeTimestamp_;

    /**
     * <pre>
     消息服务端存储时间戳
     * </pre>
     *
     * <code>int64 storeTimestamp = 11;</code>
     *
     * @return The storeTimestamp.
     */
    @Override
    public long getStoreTimestamp() {
        return storeTimestamp_;
    }

    public static final int ACK_FIELD_NUMBER = 12;
    /**
     * Zero is not written, like the other int32 field retry_.
     */
    private int ack_;

    /**
     * <pre>
     读次数
     * </pre>
     *
     * <code>int32 ack = 12;</code>
     *
     * @return The ack.
     */
    @Override
    public int getAck() {
        return ack_;
    }

    public static final int USERPROPERTIES_FIELD_NUMBER = 13;

    /**
     * Wrapping the entry prototype in a nested class defers its creation until map code first
     * touches it. The prototype describes a string key and a string value, each defaulting to "",
     * and is used to parse, measure and write every map entry.
     */
    private static final class UserPropertiesDefaultEntryHolder {
        static final MapEntry<
                String, String> defaultEntry =
                MapEntry.<String, String>newDefaultInstance(
                        Request.internal_static_StoreMessage_UserPropertiesEntry_descriptor,
                        WireFormat.FieldType.STRING,
                        "",
                        WireFormat.FieldType.STRING,
                        "");
    }

    @SuppressWarnings("serial")
    private MapField<
            String, String> userProperties_;

    private MapField<String, String>
    internalGetUserProperties() {
        // With no map allocated, a shared empty map field is returned instead of creating one, so
        // messages without properties allocate nothing.
        if (userProperties_ == null) {
            return MapField.emptyMapField(
                    UserPropertiesDefaultEntryHolder.defaultEntry);
        }
        return userProperties_;
    }

    public int getUserPropertiesCount() {
        // Counts distinct keys only, because duplicate keys collapse during parsing.
        return internalGetUserProperties().getMap().size();
    }

    /**
     * <pre>
     * 用户属性
     * </pre>
     *
     * <code>map&lt;string, string&gt; userProperties = 13;</code>
     */
    @Override
    public boolean containsUserProperties(
            String key) {
        // Map keys can never be null, so a null key is rejected rather than answered with false.
        if (key == null) {
            throw new NullPointerException();
        }
        return internalGetUserProperties().getMap().containsKey(key);
    }

    /**
     * Use {@link #getUserPropertiesMap()} instead.
     */
    @Override
    @Deprecated
    public Map<String, String> getUserProperties() {
        // Kept for older callers and returns the same map as getUserPropertiesMap.
        return getUserPropertiesMap();
    }

    /**
     * <pre>
     * 用户属性
     * </pre>
     *
     * <code>map&lt;string, string&gt; userProperties = 13;</code>
     */
    @Override
    public Map<String, String> getUserPropertiesMap() {
        // Returns an empty map when no properties were set, never null.
        return internalGetUserProperties().getMap();
    }

    /**
     * <pre>
     * 用户属性
     * </pre>
     *
     * <code>map&lt;string, string&gt; userProperties = 13;</code>
     */
    @Override
    public String getUserPropertiesOrDefault(
            String key,
            String defaultValue) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, String> map =
                internalGetUserProperties().getMap();
        // Tests with containsKey rather than checking get for null, so a stored value always beats
        // the default.
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * <pre>
     * 用户属性
     * </pre>
     *
     * <code>map&lt;string, string&gt; userProperties = 13;</code>
     */
    @Override
    public String getUserPropertiesOrThrow(
            String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        Map<String, String> map =
                internalGetUserProperties().getMap();
        if (!map.containsKey(key)) {
            // A missing key raises IllegalArgumentException instead of returning null.
            throw new IllegalArgumentException();
        }
        return map.get(key);
    }

    /**
     * -1 means not yet checked, 1 means initialized and 0 means not initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // The message declares no required fields, so the first call records 1 and every call
        // returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Under proto3 rules, empty text, zero numbers, false and an empty payload are skipped. As
        // a result DEFAULT_INSTANCE encodes to zero bytes. Fields go out in ascending number
        // order, and calling the Bytes getter first caches the UTF-8 form that writeString then
        // reuses.
        if (!getMsgIdBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, msgId_);
        }
        if (!getFirstTopicBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, firstTopic_);
        }
        if (!getOriginTopicBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 3, originTopic_);
        }
        if (offset_ != 0L) {
            output.writeInt64(4, offset_);
        }
        if (nextOffset_ != 0L) {
            output.writeInt64(5, nextOffset_);
        }
        if (retry_ != 0) {
            output.writeInt32(6, retry_);
        }
        if (retained_ != false) {
            output.writeBool(7, retained_);
        }
        if (isEmpty_ != false) {
            output.writeBool(8, isEmpty_);
        }
        if (!payload_.isEmpty()) {
            output.writeBytes(9, payload_);
        }
        if (bornTimestamp_ != 0L) {
            output.writeInt64(10, bornTimestamp_);
        }
        if (storeTimestamp_ != 0L) {
            output.writeInt64(11, storeTimestamp_);
        }
        if (ack_ != 0) {
            output.writeInt32(12, ack_);
        }
        // Each map pair is written as a separate field-13 entry message, in the map's iteration
        // order.
        GeneratedMessageV3
                .serializeStringMapTo(
                        output,
                        internalGetUserProperties(),
                        UserPropertiesDefaultEntryHolder.defaultEntry,
                        13);
        // Unknown fields are written last, so data this class cannot read survives a
        // parse-then-write round trip.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize stays -1 until the first call. The cached value remains correct because the
        // fields do not change after construction.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Each check must match the one in writeTo, or the reported size would differ from the
        // bytes actually written.
        if (!getMsgIdBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, msgId_);
        }
        if (!getFirstTopicBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, firstTopic_);
        }
        if (!getOriginTopicBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, originTopic_);
        }
        if (offset_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(4, offset_);
        }
        if (nextOffset_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(5, nextOffset_);
        }
        if (retry_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(6, retry_);
        }
        if (retained_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(7, retained_);
        }
        if (isEmpty_ != false) {
            size += CodedOutputStream
                    .computeBoolSize(8, isEmpty_);
        }
        if (!payload_.isEmpty()) {
            size += CodedOutputStream
                    .computeBytesSize(9, payload_);
        }
        if (bornTimestamp_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(10, bornTimestamp_);
        }
        if (storeTimestamp_ != 0L) {
            size += CodedOutputStream
                    .computeInt64Size(11, storeTimestamp_);
        }
        if (ack_ != 0) {
            size += CodedOutputStream
                    .computeInt32Size(12, ack_);
        }
        // Builds a temporary entry message for each pair just to measure it. The cost grows with
        // the map size, but because of the memo it is paid only on the first call.
        for (Map.Entry<String, String> entry
                : internalGetUserProperties().getMap().entrySet()) {
            MapEntry<String, String>
                    userProperties__ = UserPropertiesDefaultEntryHolder.defaultEntry.newBuilderForType()
                    .setKey(entry.getKey())
                    .setValue(entry.getValue())
                    .build();
            size += CodedOutputStream
                    .computeMessageSize(13, userProperties__);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StoreMessage)) {
            // For any other type the result comes from the base class's descriptor-driven
            // comparison.
            return super.equals(obj);
        }
        StoreMessage other =
                (StoreMessage) obj;

        // Compares decoded strings, so a field held as a ByteString equals the same text held as a
        // String.
        if (!getMsgId()
                .equals(other.getMsgId())) {
            return false;
        }
        if (!getFirstTopic()
                .equals(other.getFirstTopic())) {
            return false;
        }
        if (!getOriginTopic()
                .equals(other.getOriginTopic())) {
            return false;
        }
        if (getOffset()
                != other.getOffset()) {
            return false;
        }
        if (getNextOffset()
                != other.getNextOffset()) {
            return false;
        }
        if (getRetry()
                != other.getRetry()) {
            return false;
        }
        if (getRetained()
                != other.getRetained()) {
            return false;
        }
        if (getIsEmpty()
                != other.getIsEmpty()) {
            return false;
        }
        if (!getPayload()
                .equals(other.getPayload())) {
            return false;
        }
        if (getBornTimestamp()
                != other.getBornTimestamp()) {
            return false;
        }
        if (getStoreTimestamp()
                != other.getStoreTimestamp()) {
            return false;
        }
        if (getAck()
                != other.getAck()) {
            return false;
        }
        // An absent map and an empty map compare equal, because both read through
        // internalGetUserProperties.
        if (!internalGetUserProperties().equals(
                other.internalGetUserProperties())) {
            return false;
        }
        // Unknown fields also count, so two messages with identical known fields but different
        // unrecognised data are not equal.
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Zero marks "not computed", so a hash that works out to exactly 0 is recomputed on each
        // call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Each field mixes in its number times 37 and then its value times 53. Every value comes
        // from the same getters equals uses, so equal messages produce equal hashes.
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + MSGID_FIELD_NUMBER;
        hash = (53 * hash) + getMsgId().hashCode();
        hash = (37 * hash) + FIRSTTOPIC_FIELD_NUMBER;
        hash = (53 * hash) + getFirstTopic().hashCode();
        hash = (37 * hash) + ORIGINTOPIC_FIELD_NUMBER;
        hash = (53 * hash) + getOriginTopic().hashCode();
        hash = (37 * hash) + OFFSET_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getOffset());
        hash = (37 * hash) + NEXTOFFSET_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getNextOffset());
        hash = (37 * hash) + RETRY_FIELD_NUMBER;
        hash = (53 * hash) + getRetry();
        hash = (37 * hash) + RETAINED_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getRetained());
        hash = (37 * hash) + ISEMPTY_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(
                getIsEmpty());
        hash = (37 * hash) + PAYLOAD_FIELD_NUMBER;
        hash = (53 * hash) + getPayload().hashCode();
        hash = (37 * hash) + BORNTIMESTAMP_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getBornTimestamp());
        hash = (37 * hash) + STORETIMESTAMP_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashLong(
                getStoreTimestamp());
        hash = (37 * hash) + ACK_FIELD_NUMBER;
        hash = (53 * hash) + getAck();
        // The map is mixed in only when it is non-empty, which keeps absent and empty maps hashing
        // alike, matching equals.
        if (!internalGetUserProperties().getMap().isEmpty()) {
            hash = (37 * hash) + USERPROPERTIES_FIELD_NUMBER;
            hash = (53 * hash) + internalGetUserProperties().hashCode();
        }
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static StoreMessage parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // The ByteBuffer, ByteString and byte[] overloads all run PARSER over in-memory data and
        // report malformed input as InvalidProtocolBufferException.
        return PARSER.parseFrom(data);
    }

    public static StoreMessage parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StoreMessage parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StoreMessage parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StoreMessage parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static StoreMessage parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static StoreMessage parseFrom(InputStream input)
            throws IOException {
        // Reads until the stream ends; any I/O failure surfaces as a plain IOException.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static StoreMessage parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static StoreMessage parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // sit back to back in one stream. Per the protobuf library it returns null when the stream
        // is already at its end.
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static StoreMessage parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static StoreMessage parseFrom(
            CodedInputStream input)
            throws IOException {
        // Parses from a stream the caller already holds, starting at its current position.
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input);
    }

    public static StoreMessage parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageV3
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // A builder obtained through the message always starts empty, not from this instance's
        // values.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // The default instance yields a fresh Builder with every field at its default.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(StoreMessage prototype) {
        // Copies only the prototype's non-default fields into the fresh builder.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // A plain new Builder already equals the default instance, so the merge is skipped in that
        // case.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is told through onChanged whenever this builder is modified.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Collects field values through chainable setters, and build or buildPartial copies them into
     * a new StoreMessage. The builder stays usable after building because its map is copied before
     * the next change.
     */
    public static final class Builder extends
            GeneratedMessageV3.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:StoreMessage)
            StoreMessageOrBuilder {
        private int bitField0_;

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Request.internal_static_StoreMessage_descriptor;
        }

        @SuppressWarnings({"rawtypes"})
        @Override
        protected MapField internalGetMapField(
                int number) {
            // Read-only reflection access to the map; numbers other than 13 raise a
            // RuntimeException.
            switch (number) {
                case 13:
                    return internalGetUserProperties();
                default:
                    throw new RuntimeException(
                            "Invalid map field number: " + number);
            }
        }

        @SuppressWarnings({"rawtypes"})
        @Override
        protected MapField internalGetMutableMapField(
                int number) {
            // Reflection setters use this variant, which returns a map field that can be written.
            switch (number) {
                case 13:
                    return internalGetMutableUserProperties();
                default:
                    throw new RuntimeException(
                            "Invalid map field number: " + number);
            }
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Request.internal_static_StoreMessage_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            StoreMessage.class, Builder.class);
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            if (StoreMessage.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // Resets every field to its proto3 default. The map is cleared through the mutable
            // accessor, so a map already handed to a built message is copied first rather than
            // emptied underneath it.
            super.clear();
            msgId_ = "";

            firstTopic_ = "";

            originTopic_ = "";

            offset_ = 0L;

            nextOffset_ = 0L;

            retry_ = 0;

            retained_ = false;

            isEmpty_ = false;

            payload_ = ByteString.EMPTY;

            bornTimestamp_ = 0L;

            storeTimestamp_ = 0L;

            ack_ = 0;

            internalGetMutableUserProperties().clear();
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Request.internal_static_StoreMessage_descriptor;
        }

        @Override
        public StoreMessage getDefaultInstanceForType() {
            return StoreMessage.getDefaultInstance();
        }

        @Override
        public StoreMessage build() {
            // isInitialized on the result always returns true, so build returns exactly what
            // buildPartial produced.
            StoreMessage result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public StoreMessage buildPartial() {
            // Field references are shared with the new message, which works because String and
            // ByteString are immutable.
            StoreMessage result = new StoreMessage(this);
            int from_bitField0_ = bitField0_;
            result.msgId_ = msgId_;
            result.firstTopic_ = firstTopic_;
            result.originTopic_ = originTopic_;
            result.offset_ = offset_;
            result.nextOffset_ = nextOffset_;
            result.retry_ = retry_;
            result.retained_ = retained_;
            result.isEmpty_ = isEmpty_;
            result.payload_ = payload_;
            result.bornTimestamp_ = bornTimestamp_;
            result.storeTimestamp_ = storeTimestamp_;
            result.ack_ = ack_;
            // The map is handed over and frozen while the builder keeps the same reference. The
            // next builder mutation finds it immutable and works on a copy, leaving the built
            // message unchanged.
            result.userProperties_ = internalGetUserProperties();
            result.userProperties_.makeImmutable();
            // Lets the base builder record that a message was produced.
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(
                Descriptors.FieldDescriptor field,
                Object value) {
            // These reflection overrides only narrow the return type to Builder for chaining.
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(
                Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(
                Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(
                Descriptors.FieldDescriptor field,
                int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(
                Descriptors.FieldDescriptor field,
                Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // A StoreMessage takes the typed merge path; any other message type goes through
            // descriptor-based reflection.
            if (other instanceof StoreMessage) {
                return mergeFrom((StoreMessage) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(StoreMessage other) {
            // Merging the default instance would change nothing, so it returns at once.
            if (other == StoreMessage.getDefaultInstance())
                return this;
            // Only non-empty text overwrites. For example, if the builder holds msgId "a" and
            // other holds "", "a" stays; if other holds "b", the result is "b". The raw field is
            // copied, keeping whatever String or ByteString form it has.
            if (!other.getMsgId().isEmpty()) {
                msgId_ = other.msgId_;
                onChanged();
            }
            if (!other.getFirstTopic().isEmpty()) {
                firstTopic_ = other.firstTopic_;
                onChanged();
            }
            if (!other.getOriginTopic().isEmpty()) {
                originTopic_ = other.originTopic_;
                onChanged();
            }
            // Non-zero scalars go through their setters, so each one also triggers onChanged.
            if (other.getOffset() != 0L) {
                setOffset(other.getOffset());
            }
            if (other.getNextOffset() != 0L) {
                setNextOffset(other.getNextOffset());
            }
            if (other.getRetry() != 0) {
                setRetry(other.getRetry());
            }
            if (other.getRetained() != false) {
                setRetained(other.getRetained());
            }
            if (other.getIsEmpty() != false) {
                setIsEmpty(other.getIsEmpty());
            }
            if (other.getPayload() != ByteString.EMPTY) {
                setPayload(other.getPayload());
            }
            if (other.getBornTimestamp() != 0L) {
                setBornTimestamp(other.getBornTimestamp());
            }
            if (other.getStoreTimestamp() != 0L) {
                setStoreTimestamp(other.getStoreTimestamp());
            }
            if (other.getAck() != 0) {
                setAck(other.getAck());
            }
            // Keys from other replace the same keys here, and keys found only in this builder are
            // kept.
            internalGetMutableUserProperties().mergeFrom(
                    other.internalGetUserProperties());
            // other's unknown fields are added to this builder's own.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // With no required fields, the builder always reports itself as complete.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            StoreMessage parsedMessage = null;
            try {
                // Runs the parsing constructor directly and skips the initialization check.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On failure the partly parsed message is recovered before rethrowing.
                // unwrapIOException restores the original IOException when the error wrapped one.
                parsedMessage = (StoreMessage) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // The finally block merges whatever was read, so after an error the builder still
                // holds the fields decoded before it.
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Like the message field, this holds a String or a ByteString and switches form when read.
         */
        private Object msgId_ = "";

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 1;</code>
         *
         * @return The msgId.
         */
        @Override
        public String getMsgId() {
            Object ref = msgId_;
            // Performs the same conversion as the message getter, with the branch order reversed.
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                msgId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 1;</code>
         *
         * @return The bytes for msgId.
         */
        @Override
        public ByteString
        getMsgIdBytes() {
            // Caches the encoded bytes so a following buildPartial passes the ByteString form to
            // the message.
            Object ref = msgId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                msgId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 1;</code>
         *
         * @param value The msgId to set.
         * @return This builder for chaining.
         */
        public Builder setMsgId(
                String value) {
            // Null is rejected, while an empty string is accepted and means the field is unset.
            if (value == null) {
                throw new NullPointerException();
            }

            msgId_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMsgId() {

            // Restores the default instance's value, the empty string.
            msgId_ = getDefaultInstance().getMsgId();
            onChanged();
            return this;
        }

        /**
         * <pre>
         *消息id
         * </pre>
         *
         * <code>string msgId = 1;</code>
         *
         * @param value The bytes for msgId to set.
         * @return This builder for chaining.
         */
        public Builder setMsgIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are rejected with an exception, so they never reach
            // the field through this setter.
            checkByteStringIsUtf8(value);

            msgId_ = value;
            onChanged();
            return this;
        }

        /**
         * Follows the same String/ByteString pattern as msgId_ in this builder.
         */
        private Object firstTopic_ = "";

        /**
         * <pre>
         第一主题
         * </pre>
         *
         * <code>string firstTopic = 2;</code>
         *
         * @return The firstTopic.
         */
        @Override
        public String getFirstTopic() {
            Object ref = firstTopic_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                firstTopic_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         第一主题
         * </pre>
         *
         * <code>string firstTopic = 2;</code>
         *
         * @return The bytes for firstTopic.
         */
        @Override
        public ByteString
        getFirstTopicBytes() {
            Object ref = firstTopic_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                firstTopic_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         第一主题
         * </pre>
         *
         * <code>string firstTopic = 2;</code>
         *
         * @param value The firstTopic to set.
         * @return This builder for chaining.
         */
        public Builder setFirstTopic(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            // An empty string is stored but, being the default, is omitted on write.
            firstTopic_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         第一主题
         * </pre>
         *
         * <code>string firstTopic = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFirstTopic() {

            firstTopic_ = getDefaultInstance().getFirstTopic();
            onChanged();
            return this;
        }

        /**
         * <pre>
         第一主题
         * </pre>
         *
         * <code>string firstTopic = 2;</code>
         *
         * @param value The bytes for firstTopic to set.
         * @return This builder for chaining.
         */
        public Builder setFirstTopicBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Applies the same UTF-8 check as setMsgIdBytes.
            checkByteStringIsUtf8(value);

            firstTopic_ = value;
            onChanged();
            return this;
        }

        /**
         * Follows the same String/ByteString pattern as msgId_ in this builder.
         */
        private Object originTopic_ = "";

        /**
         * <pre>
         原始主题
         * </pre>
         *
         * <code>string originTopic = 3;</code>
         *
         * @return The originTopic.
         */
        @Override
        public String getOriginTopic() {
            Object ref = originTopic_;
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                originTopic_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         原始主题
         * </pre>
         *
         * <code>string originTopic = 3;</code>
         *
         * @return The bytes for originTopic.
         */
        @Override
        public ByteString
        getOriginTopicBytes() {
            Object ref = originTopic_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                originTopic_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         原始主题
         * </pre>
         *
         * <code>string originTopic = 3;</code>
         *
         * @param value The originTopic to set.
         * @return This builder for chaining.
         */
        public Builder setOriginTopic(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }

            // An empty string is stored but is omitted on write, like the other topic.
            originTopic_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         原始主题
         * </pre>
         *
         * <code>string originTopic = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOriginTopic() {

            originTopic_ = getDefaultInstance().getOriginTopic();
            onChanged();
            return this;
        }

        /**
         * <pre>
         原始主题
         * </pre>
         *
         * <code>string originTopic = 3;</code>
         *
         * @param value The bytes for originTopic to set.
         * @return This builder for chaining.
         */
        public Builder setOriginTopicBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Applies the same UTF-8 check as setMsgIdBytes.
            checkByteStringIsUtf8(value);

            originTopic_ = value;
            onChanged();
            return this;
        }

        private long offset_;

        /**
         * <pre>
         第一主题的偏移位置
         * </pre>
         *
         * <code>int64 offset = 4;</code>
         *
         * @return The offset.
         */
        @Override
        public long getOffset() {
            return offset_;
        }

        /**
         * <pre>
         第一主题的偏移位置
         * </pre>
         *
         * <code>int64 offset = 4;</code>
         *
         * @param value The offset to set.
         * @return This builder for chaining.
         */
        public Builder setOffset(long value) {

            // Any long is accepted. Setting 0 has the same serialized effect as clearOffset, since
            // 0 is not written.
            offset_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         第一主题的偏移位置
         * </pre>
         *
         * <code>int64 offset = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOffset() {

            offset_ = 0L;
            onChanged();
            return this;
        }

        private long nextOffset_;

        /**
         * <pre>
         用于ack后标记拉取
         * </pre>
         *
         * <code>int64 nextOffset = 5;</code>
         *
         * @return The nextOffset.
         */
        @Override
        public long getNextOffset() {
            return nextOffset_;
        }

        /**
         * <pre>
         用于ack后标记拉取
         * </pre>
         *
         * <code>int64 nextOffset = 5;</code>
         *
         * @param value The nextOffset to set.
         * @return This builder for chaining.
         */
        public Builder setNextOffset(long value) {

            // Any long is accepted; 0 behaves as unset on the wire and during merges.
            nextOffset_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         用于ack后标记拉取
         * </pre>
         *
         * <code>int64 nextOffset = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearNextOffset() {

            nextOffset_ = 0L;
            onChanged();
            return this;
        }

        private int retry_;

        /**
         * <pre>
         重试次数
         * </pre>
         *
         * <code>int32 retry = 6;</code>
         *
         * @return The retry.
         */
        @Override
        public int getRetry() {
            return retry_;
        }

        /**
         * <pre>
         重试次数
         * </pre>
         *
         * <code>int32 retry = 6;</code>
         *
         * @param value The retry to set.
         * @return This builder for chaining.
         */
        public Builder setRetry(int value) {

            // Negative values are accepted and encode as ten-byte varints.
            retry_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         重试次数
         * </pre>
         *
         * <code>int32 retry = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearRetry() {

            retry_ = 0;
            onChanged();
            return this;
        }

        private boolean retained_;

        /**
         * <pre>
         是否保留消息
         * </pre>
         *
         * <code>bool retained = 7;</code>
         *
         * @return The retained.
         */
        @Override
        public boolean getRetained() {
            return retained_;
        }

        /**
         * <pre>
         是否保留消息
         * </pre>
         *
         * <code>bool retained = 7;</code>
         *
         * @param value The retained to set.
         * @return This builder for chaining.
         */
        public Builder setRetained(boolean value) {

            // Setting false is indistinguishable from clearRetained once serialized.
            retained_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         是否保留消息
         * </pre>
         *
         * <code>bool retained = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearRetained() {

            retained_ = false;
            onChanged();
            return this;
        }

        private boolean isEmpty_;

        /**
         * <pre>
         是否为空
         * </pre>
         *
         * <code>bool isEmpty = 8;</code>
         *
         * @return The isEmpty.
         */
        @Override
        public boolean getIsEmpty() {
            return isEmpty_;
        }

        /**
         * <pre>
         是否为空
         * </pre>
         *
         * <code>bool isEmpty = 8;</code>
         *
         * @param value The isEmpty to set.
         * @return This builder for chaining.
         */
        public Builder setIsEmpty(boolean value) {

            // true is written on the wire; false is treated as unset.
            isEmpty_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         是否为空
         * </pre>
         *
         * <code>bool isEmpty = 8;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearIsEmpty() {

            isEmpty_ = false;
            onChanged();
            return this;
        }

        /**
         * Starts as ByteString.EMPTY, so the builder's payload is never null.
         */
        private ByteString payload_ = ByteString.EMPTY;

        /**
         * <pre>
         消息体
         * </pre>
         *
         * <code>bytes payload = 9;</code>
         *
         * @return The payload.
         */
        @Override
        public ByteString getPayload() {
            return payload_;
        }

        /**
         * <pre>
         消息体
         * </pre>
         *
         * <code>bytes payload = 9;</code>
         *
         * @param value The payload to set.
         * @return This builder for chaining.
         */
        public Builder setPayload(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }

            // An empty ByteString is accepted and behaves like clearPayload on the wire.
            payload_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         消息体
         * </pre>
         *
         * <code>bytes payload = 9;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearPayload() {

            // Resets to the default instance's payload, ByteString.EMPTY.
            payload_ = getDefaultInstance().getPayload();
            onChanged();
            return this;
        }

        private long bornTimestamp_;

        /**
         * <pre>
         客户端消息产生时间戳
         * </pre>
         *
         * <code>int64 bornTimestamp = 10;</code>
         *
         * @return The bornTimestamp.
         */
        @Override
        public long getBornTimestamp() {
            return bornTimestamp_;
        }

        /**
         * <pre>
         客户端消息产生时间戳
         * </pre>
         *
         * <code>int64 bornTimestamp = 10;</code>
         *
         * @param value The bornTimestamp to set.
         * @return This builder for chaining.
         */
        public Builder setBornTimestamp(long value) {

            // Stored as given with no unit check; 0 counts as unset.
            bornTimestamp_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         客户端消息产生时间戳
         * </pre>
         *
         * <code>int64 bornTimestamp = 10;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearBornTimestamp() {

            bornTimestamp_ = 0L;
            onChanged();
            return this;
        }

        private long storeTimestamp_;

        /**
         * <pre>
         消息服务端存储时间戳
         * </pre>
         *
         * <code>int64 storeTimestamp = 11;</code>
         *
         * @return The storeTimestamp.
         */
        @Override
        public long getStoreTimestamp() {
            return storeTimestamp_;
        }

        /**
         * <pre>
         消息服务端存储时间戳
         * </pre>
         *
         * <code>int64 storeTimestamp = 11;</code>
         *
         * @param value The storeTimestamp to set.
         * @return This builder for chaining.
         */
        public Builder setStoreTimestamp(long value) {

            // Stored as given with no unit check; 0 counts as unset.
            storeTimestamp_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         消息服务端存储时间戳
         * </pre>
         *
         * <code>int64 storeTimestamp = 11;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearStoreTimestamp() {

            storeTimestamp_ = 0L;
            onChanged();
            return this;
        }

        private int ack_;

        /**
         * <pre>
         读次数
         * </pre>
         *
         * <code>int32 ack = 12;</code>
         *
         * @return The ack.
         */
        @Override
        public int getAck() {
            return ack_;
        }

        /**
         * <pre>
         读次数
         * </pre>
         *
         * <code>int32 ack = 12;</code>
         *
         * @param value The ack to set.
         * @return This builder for chaining.
         */
        public Builder setAck(int value) {

            // Any int is accepted; 0 counts as unset and is not written.
            ack_ = value;
            onChanged();
            return this;
        }

        /**
         * <pre>
         读次数
         * </pre>
         *
         * <code>int32 ack = 12;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearAck() {

            ack_ = 0;
            onChanged();
            return this;
        }

        /**
         * Stays null until the first call that needs a writable map.
         */
        private MapField<
                String, String> userProperties_;

        private MapField<String, String>
        internalGetUserProperties() {
            // Reads do not allocate; with no map yet, the shared empty map field is returned.
            if (userProperties_ == null) {
                return MapField.emptyMapField(
                        UserPropertiesDefaultEntryHolder.defaultEntry);
            }
            return userProperties_;
        }

        private MapField<String, String>
        internalGetMutableUserProperties() {
            // onChanged fires on every call, even when the caller then only reads from the map.
            onChanged();
            // The map is created on the first write access.
            if (userProperties_ == null) {
                userProperties_ = MapField.newMapField(
                        UserPropertiesDefaultEntryHolder.defaultEntry);
            }
            // After buildPartial froze the map it shares with a built message, this replaces it
            // with a private writable copy.
            if (!userProperties_.isMutable()) {
                userProperties_ = userProperties_.copy();
            }
            return userProperties_;
        }

        public int getUserPropertiesCount() {
            return internalGetUserProperties().getMap().size();
        }

        /**
         * <pre>
         * 用户属性
         * </pre>
         *
         * <code>map&lt;string, string&gt; userProperties = 13;</code>
         */
        @Override
        public boolean containsUserProperties(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            return internalGetUserProperties().getMap().containsKey(key);
        }

        /**
         * Use {@link #getUserPropertiesMap()} instead.
         */
        @Override
        @Deprecated
        public Map<String, String> getUserProperties() {
            return getUserPropertiesMap();
        }

        /**
         * <pre>
         * 用户属性
         * </pre>
         *
         * <code>map&lt;string, string&gt; userProperties = 13;</code>
         */
        @Override
        public Map<String, String> getUserPropertiesMap() {
            return internalGetUserProperties().getMap();
        }

        /**
         * <pre>
         * 用户属性
         * </pre>
         *
         * <code>map&lt;string, string&gt; userProperties = 13;</code>
         */
        @Override
        public String getUserPropertiesOrDefault(
                String key,
                String defaultValue) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map =
                    internalGetUserProperties().getMap();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        /**
         * <pre>
         * 用户属性
         * </pre>
         *
         * <code>map&lt;string, string&gt; userProperties = 13;</code>
         */
        @Override
        public String getUserPropertiesOrThrow(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map =
                    internalGetUserProperties().getMap();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        public Builder clearUserProperties() {
            // Clearing goes through the writable copy, so maps already given to built messages
            // keep their entries.
            internalGetMutableUserProperties().getMutableMap()
                    .clear();
            return this;
        }

        /**
         * <pre>
         * 用户属性
         * </pre>
         *
         * <code>map&lt;string, string&gt; userProperties = 13;</code>
         */
        public Builder removeUserProperties(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            // Removing a key that is not present changes nothing.
            internalGetMutableUserProperties().getMutableMap()
                    .remove(key);
            return this;
        }

        /**
         * Use alternate mutation accessors instead.
         */
        @Deprecated
        public Map<String, String> getMutableUserProperties() {
            // Writes to the returned map go straight into the builder's own map.
            return internalGetMutableUserProperties().getMutableMap();
        }

        /**
         * <pre>
         * 用户属性
         * </pre>
         *
         * <code>map&lt;string, string&gt; userProperties = 13;</code>
         */
        public Builder putUserProperties(
                String key,
                String value) {
            // Null keys and values are both rejected before the map is touched, and an existing
            // key is overwritten.
            if (key == null) {
                throw new NullPointerException();
            }
            if (value == null) {
                throw new NullPointerException();
            }
            internalGetMutableUserProperties().getMutableMap()
                    .put(key, value);
            return this;
        }

        /**
         * <pre>
         * 用户属性
         * </pre>
         *
         * <code>map&lt;string, string&gt; userProperties = 13;</code>
         */
        public Builder putAllUserProperties(
                Map<String, String> values) {
            // Entries in values replace any equal keys already present.
            internalGetMutableUserProperties().getMutableMap()
                    .putAll(values);
            return this;
        }

        @Override
        public final Builder setUnknownFields(
                final UnknownFieldSet unknownFields) {
            // Both unknown-field overrides only narrow the return type to Builder.
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
                final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:StoreMessage)
    }

    // @@protoc_insertion_point(class_scope:StoreMessage)
    private static final StoreMessage DEFAULT_INSTANCE;

    static {
        // Created once when the class initializes, with every field at its default. toBuilder and
        // mergeFrom recognise it by identity.
        DEFAULT_INSTANCE = new StoreMessage();
    }

    public static StoreMessage getDefaultInstance() {
        // The same shared instance is returned on every call.
        return DEFAULT_INSTANCE;
    }

    private static final Parser<StoreMessage>
            PARSER = new AbstractParser<StoreMessage>() {
        @Override
        public StoreMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each parse builds a new instance through the parsing constructor, so no state is
            // carried between parses.
            return new StoreMessage(input, extensionRegistry);
        }
    };

    public static Parser<StoreMessage> parser() {
        // Returns the single shared parser that every parseFrom overload uses.
        return PARSER;
    }

    @Override
    public Parser<StoreMessage> getParserForType() {
        return PARSER;
    }

    @Override
    public StoreMessage getDefaultInstanceForType() {
        // Same shared default instance as getDefaultInstance.
        return DEFAULT_INSTANCE;
    }

}
