/*
 * Holds one starting-point choice for a protobuf message, taken from four mutually exclusive
 * forms: a Policy enum, an absolute offset, a tail count or a timestamp. The oneof lives in two
 * fields: offsetTypeCase_ names the active member (0 for none, 1 to 4 for the field numbers) and
 * offsetType_ holds its boxed value. Bytes come in through PARSER, which runs the private
 * streaming constructor, and every static parseFrom and parseDelimitedFrom passes PARSER on.
 * Builder keeps its own copy of the same two fields and moves them into a fresh message in
 * buildPartial. writeTo, getSerializedSize, equals and hashCode each switch on the case number, so
 * only the active member reaches the wire, the size, the equality test or the hash.
 */
package apache.rocketmq.v2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.rocketmq.shaded.com.google.protobuf.AbstractMessageLite;
import org.apache.rocketmq.shaded.com.google.protobuf.AbstractParser;
import org.apache.rocketmq.shaded.com.google.protobuf.ByteString;
import org.apache.rocketmq.shaded.com.google.protobuf.CodedInputStream;
import org.apache.rocketmq.shaded.com.google.protobuf.CodedOutputStream;
import org.apache.rocketmq.shaded.com.google.protobuf.Descriptors;
import org.apache.rocketmq.shaded.com.google.protobuf.ExtensionRegistryLite;
import org.apache.rocketmq.shaded.com.google.protobuf.GeneratedMessageV3;
import org.apache.rocketmq.shaded.com.google.protobuf.Internal;
import org.apache.rocketmq.shaded.com.google.protobuf.InvalidProtocolBufferException;
import org.apache.rocketmq.shaded.com.google.protobuf.Parser;
import org.apache.rocketmq.shaded.com.google.protobuf.ProtocolMessageEnum;
import org.apache.rocketmq.shaded.com.google.protobuf.UnknownFieldSet;

/**
 * Protobuf type {@code apache.rocketmq.v2.OffsetOption}
 */
public final class OffsetOption extends GeneratedMessageV3 implements OffsetOptionOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use OffsetOption.newBuilder() to construct.
    private OffsetOption(GeneratedMessageV3.Builder<?> builder) {
        // Used by Builder.buildPartial; the superclass takes the builder's unknown fields here,
        // and buildPartial fills in the oneof afterwards.
        super(builder);
    }

    /**
     * Leaves offsetTypeCase_ at 0 and offsetType_ null, so an instance made here reports
     * OFFSETTYPE_NOT_SET; the default instance and the parsing constructor both start from this
     * state.
     */
    private OffsetOption() {
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        GeneratedMessageV3.UnusedPrivateParameter unused) {
        // Hands the protobuf runtime a fresh empty message; the parameter only gives this override
        // a signature apart from the public constructors.
        return new OffsetOption();
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        // Returns the set fixed at construction, either by the parsing constructor's finally block
        // or by the builder passed to the superclass.
        return this.unknownFields;
    }

    private OffsetOption(CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        // Chaining to the no-arg constructor starts the oneof unset, so a stream with none of tags
        // 8, 16, 24 or 32 yields OFFSETTYPE_NOT_SET.
        this();
        // A null registry is refused before any byte is read, since it is later handed to
        // parseUnknownField.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }

        // Collects every field this loop does not recognise so that writeTo can emit it again and
        // a round trip keeps it.
        final UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        try {
            boolean done = false;
            while (!done) {
                // Each tag packs field number times 8 plus wire type; all four known members use
                // wire type 0 (varint), so field 1 arrives as 8, field 2 as 16, field 3 as 24 and
                // field 4 as 32. A tag of 0 means the input is exhausted.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // parseUnknownField stores the field in unknownFields and returns false
                        // only for an end-group tag, which ends this message. A known field number
                        // sent with another wire type, for example field 2 as tag 18, also lands
                        // here and is kept as unknown.
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 8: {
                        // The raw number is stored unchecked, so a policy outside 0 to 2 is kept
                        // as an Integer; getPolicy later maps it to UNRECOGNIZED while
                        // getPolicyValue and writeTo still see the original number.
                        int rawValue = input.readEnum();

                        // Setting the case and overwriting offsetType_ means a later oneof member
                        // in the stream replaces an earlier one: bytes carrying offset and then
                        // tail_n end with only tail_n set.
                        offsetTypeCase_ = 1;
                        offsetType_ = rawValue;
                        break;
                    }
                    case 16: {

                        offsetTypeCase_ = 2;
                        // Stored as a boxed Long; getOffset, writeTo and getSerializedSize cast it
                        // back, so the boxed type must always match the case number.
                        offsetType_ = input.readInt64();
                        break;
                    }
                    case 24: {

                        offsetTypeCase_ = 3;
                        offsetType_ = input.readInt64();
                        break;
                    }
                    case 32: {

                        offsetTypeCase_ = 4;
                        offsetType_ = input.readInt64();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches this partly filled message so callers can recover the members read before
            // the failure.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Any other I/O error is wrapped, so this constructor only throws
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(
                e).setUnfinishedMessage(this);
        } finally {
            // Runs on success and on failure alike, so the unfinished message attached above still
            // carries the unknown fields gathered so far.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static final Descriptors.Descriptor
    getDescriptor() {
        // Returns the message descriptor held in a static field of MQDomain; Policy.getDescriptor
        // and the reflective accessors both go through it.
        return MQDomain.internal_static_apache_rocketmq_v2_OffsetOption_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective accessors for this class and Builder on first use and returns the
        // same table on later calls.
        return MQDomain.internal_static_apache_rocketmq_v2_OffsetOption_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                OffsetOption.class, Builder.class);
    }

    /**
     * Protobuf enum {@code apache.rocketmq.v2.OffsetOption.Policy}
     */
    public enum Policy
        implements ProtocolMessageEnum {
        /**
         * <code>LAST = 0;</code>
         */
        LAST(0),
        /**
         * <code>MIN = 1;</code>
         */
        MIN(1),
        /**
         * <code>MAX = 2;</code>
         */
        MAX(2),
        /**
         * Stands for any wire number other than 0, 1 or 2; it has no number of its own, so
         * getNumber and getValueDescriptor throw for it.
         */
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>LAST = 0;</code>
         */
        public static final int LAST_VALUE = 0;
        /**
         * <code>MIN = 1;</code>
         */
        public static final int MIN_VALUE = 1;
        /**
         * <code>MAX = 2;</code>
         */
        public static final int MAX_VALUE = 2;


        /**
         * Returns the number given to the constructor, e.g. 2 for MAX; UNRECOGNIZED is refused
         * with IllegalArgumentException, which also makes Builder.setPolicy(UNRECOGNIZED) throw.
         */
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Policy valueOf(int value) {
            // Same result as forNumber; both getPolicy methods still call this form.
            return forNumber(value);
        }

        /**
         * Returns null rather than UNRECOGNIZED for an unknown number such as 7, leaving the
         * fallback to callers; both getPolicy methods turn that null into UNRECOGNIZED.
         */
        public static Policy forNumber(int value) {
            switch (value) {
                case 0:
                    return LAST;
                case 1:
                    return MIN;
                case 2:
                    return MAX;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<Policy>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Lookup the protobuf runtime uses to turn wire numbers into constants; it delegates to
         * forNumber and so yields null for unknown numbers.
         */
        private static final Internal.EnumLiteMap<
            Policy> internalValueMap =
            new Internal.EnumLiteMap<Policy>() {
                public Policy findValueByNumber(int number) {
                    return Policy.forNumber(number);
                }
            };

        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            if (this == UNRECOGNIZED) {
                throw new IllegalStateException(
                    "Can't get the descriptor of an unrecognized enum value.");
            }
            // Indexes the descriptor's value list by ordinal, which relies on LAST, MIN and MAX
            // being declared in the descriptor's order, ordinals 0 to 2.
            return getDescriptor().getValues().get(ordinal());
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            // Policy is the first enum type nested in OffsetOption's descriptor, hence index 0.
            return OffsetOption.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Cached once because values() returns a new array on every call;
         * valueOf(EnumValueDescriptor) indexes it by descriptor position.
         */
        private static final Policy[] VALUES = values();

        public static Policy valueOf(
            Descriptors.EnumValueDescriptor desc) {
            // Descriptors from any other enum type are refused by identity comparison.
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                    "EnumValueDescriptor is not for this type.");
            }
            // An index of -1 marks a descriptor for an unknown number, which maps to UNRECOGNIZED.
            if (desc.getIndex() == -1) {
                return UNRECOGNIZED;
            }
            // Descriptor index lines up with declaration order, e.g. index 1 gives MIN.
            return VALUES[desc.getIndex()];
        }

        private final int value;

        private Policy(int value) {
            this.value = value;
        }

        // @@protoc_insertion_point(enum_scope:apache.rocketmq.v2.OffsetOption.Policy)
    }

    /**
     * Number of the active oneof member: 0 none, 1 policy, 2 offset, 3 tail_n, 4 timestamp; every
     * accessor below checks it before casting offsetType_.
     */
    private int offsetTypeCase_ = 0;
    /**
     * Boxed value of the active member: an Integer for policy, a Long for the other three, null
     * when nothing is set.
     */
    private Object offsetType_;

    /**
     * Names the active oneof member; each constant's number equals its field number, with 0 for
     * none.
     */
    public enum OffsetTypeCase
        implements Internal.EnumLite,
        AbstractMessageLite.InternalOneOfEnum {
        POLICY(1),
        OFFSET(2),
        TAIL_N(3),
        TIMESTAMP(4),
        OFFSETTYPE_NOT_SET(0);
        private final int value;

        private OffsetTypeCase(int value) {
            this.value = value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static OffsetTypeCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Returns null for numbers outside 0 to 4; this class and its Builder only ever store 0 to
         * 4 in offsetTypeCase_, so getOffsetTypeCase always gets a constant.
         */
        public static OffsetTypeCase forNumber(int value) {
            switch (value) {
                case 1:
                    return POLICY;
                case 2:
                    return OFFSET;
                case 3:
                    return TAIL_N;
                case 4:
                    return TIMESTAMP;
                case 0:
                    return OFFSETTYPE_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    ;

    public OffsetTypeCase
    getOffsetTypeCase() {
        // Translates the stored number, e.g. 3 becomes TAIL_N.
        return OffsetTypeCase.forNumber(
            offsetTypeCase_);
    }

    public static final int POLICY_FIELD_NUMBER = 1;

    /**
     * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
     *
     * @return Whether the policy field is set.
     */
    @Override
    public boolean hasPolicy() {
        return offsetTypeCase_ == 1;
    }

    /**
     * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
     *
     * @return The enum numeric value on the wire for policy.
     */
    @Override
    public int getPolicyValue() {
        if (offsetTypeCase_ == 1) {
            // The Integer cast holds because only the policy paths store a value under case 1, and
            // they store an Integer.
            return (Integer) offsetType_;
        }
        // 0 comes back both when another member is active and when nothing is set; only hasPolicy
        // tells these apart from an explicit LAST.
        return 0;
    }

    /**
     * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
     *
     * @return The policy.
     */
    @Override
    public Policy getPolicy() {
        if (offsetTypeCase_ == 1) {
            // Example: a stored 1 gives MIN, while a stored 9 gives null from valueOf and so
            // UNRECOGNIZED.
            Policy result = Policy.valueOf(
                (Integer) offsetType_);
            return result == null ? Policy.UNRECOGNIZED : result;
        }
        // LAST carries number 0, matching getPolicyValue's default.
        return Policy.LAST;
    }

    public static final int OFFSET_FIELD_NUMBER = 2;

    /**
     * <code>int64 offset = 2;</code>
     *
     * @return Whether the offset field is set.
     */
    @Override
    public boolean hasOffset() {
        return offsetTypeCase_ == 2;
    }

    /**
     * <code>int64 offset = 2;</code>
     *
     * @return The offset.
     */
    @Override
    public long getOffset() {
        // Returns 0L when offset is not the active member, e.g. while tail_n holds 5; only
        // hasOffset distinguishes an unset offset from an offset of 0.
        if (offsetTypeCase_ == 2) {
            return (Long) offsetType_;
        }
        return 0L;
    }

    public static final int TAIL_N_FIELD_NUMBER = 3;

    /**
     * <code>int64 tail_n = 3;</code>
     *
     * @return Whether the tailN field is set.
     */
    @Override
    public boolean hasTailN() {
        return offsetTypeCase_ == 3;
    }

    /**
     * <code>int64 tail_n = 3;</code>
     *
     * @return The tailN.
     */
    @Override
    public long getTailN() {
        // Same rule as getOffset: 0L unless case 3 is active.
        if (offsetTypeCase_ == 3) {
            return (Long) offsetType_;
        }
        return 0L;
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 4;

    /**
     * <code>int64 timestamp = 4;</code>
     *
     * @return Whether the timestamp field is set.
     */
    @Override
    public boolean hasTimestamp() {
        return offsetTypeCase_ == 4;
    }

    /**
     * <code>int64 timestamp = 4;</code>
     *
     * @return The timestamp.
     */
    @Override
    public long getTimestamp() {
        // 0L unless case 4 is active, so an unset timestamp and a timestamp of 0 read the same
        // here.
        if (offsetTypeCase_ == 4) {
            return (Long) offsetType_;
        }
        return 0L;
    }

    /**
     * Memo for isInitialized: -1 not yet checked, 1 true, 0 false.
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

        // With no required fields there is nothing to check, so the first call records 1 and every
        // call returns true; Builder.build therefore never throws for this type.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
        throws IOException {
        // At most one of these four branches runs because offsetTypeCase_ holds a single number;
        // an unset oneof writes only the unknown fields.
        if (offsetTypeCase_ == 1) {
            // The Integer may be an unknown policy number read earlier, and it is written back
            // unchanged.
            output.writeEnum(1, ((Integer) offsetType_));
        }
        if (offsetTypeCase_ == 2) {
            output.writeInt64(
                2, (long) ((Long) offsetType_));
        }
        if (offsetTypeCase_ == 3) {
            output.writeInt64(
                3, (long) ((Long) offsetType_));
        }
        if (offsetTypeCase_ == 4) {
            output.writeInt64(
                4, (long) ((Long) offsetType_));
        }
        // Unknown fields go last, so extra fields read from a sender are passed on.
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is inherited and -1 means not yet computed; the message does not change
        // after construction, so the first result stays valid.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        // Example: offset = 300 costs 1 tag byte plus 2 varint bytes, giving 3; a negative int64
        // always costs 10 varint bytes plus the tag.
        size = 0;
        if (offsetTypeCase_ == 1) {
            size += CodedOutputStream
                .computeEnumSize(1, ((Integer) offsetType_));
        }
        if (offsetTypeCase_ == 2) {
            size += CodedOutputStream
                .computeInt64Size(
                    2, (long) ((Long) offsetType_));
        }
        if (offsetTypeCase_ == 3) {
            size += CodedOutputStream
                .computeInt64Size(
                    3, (long) ((Long) offsetType_));
        }
        if (offsetTypeCase_ == 4) {
            size += CodedOutputStream
                .computeInt64Size(
                    4, (long) ((Long) offsetType_));
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity short-cut before any field comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OffsetOption)) {
            // Objects of any other type are left to the superclass comparison.
            return super.equals(obj);
        }
        OffsetOption other = (OffsetOption) obj;

        // Messages with different active members are unequal even when both values are 0, e.g.
        // offset = 0 against tail_n = 0.
        if (!getOffsetTypeCase().equals(other.getOffsetTypeCase())) {
            return false;
        }
        switch (offsetTypeCase_) {
            case 1:
                // Comparing raw numbers rather than getPolicy keeps two different unknown policy
                // numbers unequal even though both read as UNRECOGNIZED.
                if (getPolicyValue()
                    != other.getPolicyValue()) {
                    return false;
                }
                break;
            case 2:
                if (getOffset()
                    != other.getOffset()) {
                    return false;
                }
                break;
            case 3:
                if (getTailN()
                    != other.getTailN()) {
                    return false;
                }
                break;
            case 4:
                if (getTimestamp()
                    != other.getTimestamp()) {
                    return false;
                }
                break;
            case 0:
            default:
        }
        // Unknown fields must match too, so two messages with the same member but different extra
        // fields differ.
        if (!unknownFields.equals(other.unknownFields)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // memoizedHashCode is inherited and 0 means not computed; a hash that comes out as 0 is
        // recomputed on each call, with the same result.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Seeds with the descriptor's hash, then mixes in the field number and value of the active
        // member only, so equal messages, which equals also judges by active member only, hash
        // alike.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        switch (offsetTypeCase_) {
            case 1:
                hash = (37 * hash) + POLICY_FIELD_NUMBER;
                // Uses the raw number, matching equals for unknown policy values.
                hash = (53 * hash) + getPolicyValue();
                break;
            case 2:
                hash = (37 * hash) + OFFSET_FIELD_NUMBER;
                // Internal.hashLong folds the 64-bit value into an int.
                hash = (53 * hash) + Internal
                    .hashLong(getOffset());
                break;
            case 3:
                hash = (37 * hash) + TAIL_N_FIELD_NUMBER;
                hash = (53 * hash) + Internal
                    .hashLong(getTailN());
                break;
            case 4:
                hash = (37 * hash) + TIMESTAMP_FIELD_NUMBER;
                hash = (53 * hash) + Internal
                    .hashLong(getTimestamp());
                break;
            case 0:
            default:
        }
        // Unknown fields are mixed in last, as equals also compares them.
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static OffsetOption parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
        // Byte array, ByteString and ByteBuffer inputs report malformed bytes as
        // InvalidProtocolBufferException; the InputStream and CodedInputStream overloads below can
        // also surface a plain IOException.
        return PARSER.parseFrom(data);
    }

    public static OffsetOption parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OffsetOption parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OffsetOption parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OffsetOption parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static OffsetOption parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OffsetOption parseFrom(InputStream input)
        throws IOException {
        // Reads the stream to its end as one message.
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
    }

    public static OffsetOption parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OffsetOption parseDelimitedFrom(InputStream input)
        throws IOException {
        // Reads a varint length prefix first and then exactly that many bytes, so several messages
        // can follow one another in one stream.
        return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input);
    }

    public static OffsetOption parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
        return GeneratedMessageV3
            .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static OffsetOption parseFrom(
        CodedInputStream input)
        throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input);
    }

    public static OffsetOption parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
        return GeneratedMessageV3
            .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Goes through toBuilder on the default instance, which takes the branch that creates an
        // empty Builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(OffsetOption prototype) {
        // Starts empty, then copies the prototype's active member and unknown fields.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance has nothing to copy, so it skips mergeFrom.
        return this == DEFAULT_INSTANCE
            ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
        // A builder made with a parent reports its changes to that parent through onChanged.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code apache.rocketmq.v2.OffsetOption}
     */
    public static final class Builder extends
        GeneratedMessageV3.Builder<Builder> implements
        OffsetOptionOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return MQDomain.internal_static_apache_rocketmq_v2_OffsetOption_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return MQDomain.internal_static_apache_rocketmq_v2_OffsetOption_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                    OffsetOption.class, Builder.class);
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
            if (OffsetOption.alwaysUseFieldBuilders) {
            }
        }

        @Override
        public Builder clear() {
            // super.clear resets the unknown fields; the oneof lives in this Builder's own fields
            // and is reset by hand.
            super.clear();
            offsetTypeCase_ = 0;
            offsetType_ = null;
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return MQDomain.internal_static_apache_rocketmq_v2_OffsetOption_descriptor;
        }

        @Override
        public OffsetOption getDefaultInstanceForType() {
            return OffsetOption.getDefaultInstance();
        }

        @Override
        public OffsetOption build() {
            // OffsetOption.isInitialized always returns true, so this never throws and acts like
            // buildPartial.
            OffsetOption result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public OffsetOption buildPartial() {
            // All four branches copy the same reference; the shared Integer or Long is immutable,
            // so later builder calls cannot alter the built message.
            OffsetOption result = new OffsetOption(this);
            if (offsetTypeCase_ == 1) {
                result.offsetType_ = offsetType_;
            }
            if (offsetTypeCase_ == 2) {
                result.offsetType_ = offsetType_;
            }
            if (offsetTypeCase_ == 3) {
                result.offsetType_ = offsetType_;
            }
            if (offsetTypeCase_ == 4) {
                result.offsetType_ = offsetType_;
            }
            // The case is copied even when 0, so an empty builder yields OFFSETTYPE_NOT_SET.
            result.offsetTypeCase_ = offsetTypeCase_;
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
            // These overrides only narrow the return type to Builder so chained calls keep the
            // concrete type.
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
        public Builder mergeFrom(org.apache.rocketmq.shaded.com.google.protobuf.Message other) {
            // A message of this exact type takes the typed path below; any other Message is merged
            // field by field through descriptors by the superclass.
            if (other instanceof OffsetOption) {
                return mergeFrom((OffsetOption) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(OffsetOption other) {
            // Merging the default instance changes nothing, so it returns without calling
            // onChanged.
            if (other == OffsetOption.getDefaultInstance()) {
                return this;
            }
            // The other message's active member replaces whatever this builder holds: a builder
            // with offset = 5 merged with tail_n = 3 ends with tail_n = 3 and no offset. A source
            // with nothing set leaves the builder's member as it was.
            switch (other.getOffsetTypeCase()) {
                case POLICY: {
                    // Copies the raw number, so an unknown policy passes through instead of
                    // becoming UNRECOGNIZED, which setPolicy would refuse.
                    setPolicyValue(other.getPolicyValue());
                    break;
                }
                case OFFSET: {
                    setOffset(other.getOffset());
                    break;
                }
                case TAIL_N: {
                    setTailN(other.getTailN());
                    break;
                }
                case TIMESTAMP: {
                    setTimestamp(other.getTimestamp());
                    break;
                }
                case OFFSETTYPE_NOT_SET: {
                    break;
                }
            }
            // Unknown fields are combined with the builder's own, not replaced.
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No required fields, so the builder always counts as complete.
            return true;
        }

        @Override
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
            OffsetOption parsedMessage = null;
            try {
                // parsePartialFrom runs the parsing constructor, so a stream carrying several
                // oneof members leaves only the last one.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a parse error the partly read message is still merged in the finally block
                // before the exception propagates, so this builder keeps the members read before
                // the bad byte.
                parsedMessage = (OffsetOption) e.getUnfinishedMessage();
                // unwrapIOException rethrows the underlying IOException when the parse error was
                // wrapping one.
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Builder-side copy of the oneof, kept apart from any built message and following the same
         * numbering and boxing rules as the message's fields.
         */
        private int offsetTypeCase_ = 0;
        private Object offsetType_;

        public OffsetTypeCase
        getOffsetTypeCase() {
            return OffsetTypeCase.forNumber(
                offsetTypeCase_);
        }

        public Builder clearOffsetType() {
            // Unlike the per-member clear methods, this resets whichever member is active.
            offsetTypeCase_ = 0;
            offsetType_ = null;
            onChanged();
            return this;
        }

        /**
         * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
         *
         * @return Whether the policy field is set.
         */
        @Override
        public boolean hasPolicy() {
            return offsetTypeCase_ == 1;
        }

        /**
         * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
         *
         * @return The enum numeric value on the wire for policy.
         */
        @Override
        public int getPolicyValue() {
            if (offsetTypeCase_ == 1) {
                return ((Integer) offsetType_).intValue();
            }
            return 0;
        }

        /**
         * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
         *
         * @param value The enum numeric value on the wire for policy to set.
         * @return This builder for chaining.
         */
        public Builder setPolicyValue(int value) {
            // No range check: any int is stored, e.g. 7 is kept and later read as UNRECOGNIZED by
            // getPolicy but as 7 by getPolicyValue and on the wire.
            offsetTypeCase_ = 1;
            offsetType_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
         *
         * @return The policy.
         */
        @Override
        public Policy getPolicy() {
            if (offsetTypeCase_ == 1) {
                // The deprecated valueOf(int) gives the same result as forNumber.
                @SuppressWarnings("deprecation")
                Policy result = Policy.valueOf((Integer) offsetType_);
                return result == null ? Policy.UNRECOGNIZED : result;
            }
            return Policy.LAST;
        }

        /**
         * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
         *
         * @param value The policy to set.
         * @return This builder for chaining.
         */
        public Builder setPolicy(Policy value) {
            // null is refused before the oneof is touched, so the earlier member stays in place.
            if (value == null) {
                throw new NullPointerException();
            }
            offsetTypeCase_ = 1;
            // Stores the wire number as an Integer, the same form the parsing constructor stores
            // for case 1.
            offsetType_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <code>.apache.rocketmq.v2.OffsetOption.Policy policy = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearPolicy() {
            // Only clears when policy is the active member; called while offset is set, it leaves
            // offset untouched and sends no change notice.
            if (offsetTypeCase_ == 1) {
                offsetTypeCase_ = 0;
                offsetType_ = null;
                onChanged();
            }
            return this;
        }

        /**
         * <code>int64 offset = 2;</code>
         *
         * @return Whether the offset field is set.
         */
        @Override
        public boolean hasOffset() {
            return offsetTypeCase_ == 2;
        }

        /**
         * <code>int64 offset = 2;</code>
         *
         * @return The offset.
         */
        @Override
        public long getOffset() {
            if (offsetTypeCase_ == 2) {
                return (Long) offsetType_;
            }
            return 0L;
        }

        /**
         * <code>int64 offset = 2;</code>
         *
         * @param value The offset to set.
         * @return This builder for chaining.
         */
        public Builder setOffset(long value) {

            // Switching the case drops any earlier member: setPolicy(MIN) then setOffset(10)
            // leaves only offset = 10.
            offsetTypeCase_ = 2;
            // The long autoboxes to Long, the type getOffset and writeTo cast to.
            offsetType_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int64 offset = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOffset() {
            if (offsetTypeCase_ == 2) {
                offsetTypeCase_ = 0;
                offsetType_ = null;
                onChanged();
            }
            return this;
        }

        /**
         * <code>int64 tail_n = 3;</code>
         *
         * @return Whether the tailN field is set.
         */
        @Override
        public boolean hasTailN() {
            return offsetTypeCase_ == 3;
        }

        /**
         * <code>int64 tail_n = 3;</code>
         *
         * @return The tailN.
         */
        @Override
        public long getTailN() {
            if (offsetTypeCase_ == 3) {
                return (Long) offsetType_;
            }
            return 0L;
        }

        /**
         * <code>int64 tail_n = 3;</code>
         *
         * @param value The tailN to set.
         * @return This builder for chaining.
         */
        public Builder setTailN(long value) {

            // Stored as given; this class neither checks the count nor bounds it.
            offsetTypeCase_ = 3;
            offsetType_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int64 tail_n = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearTailN() {
            // Same guard as clearPolicy: a no-op unless tail_n is the active member.
            if (offsetTypeCase_ == 3) {
                offsetTypeCase_ = 0;
                offsetType_ = null;
                onChanged();
            }
            return this;
        }

        /**
         * <code>int64 timestamp = 4;</code>
         *
         * @return Whether the timestamp field is set.
         */
        @Override
        public boolean hasTimestamp() {
            return offsetTypeCase_ == 4;
        }

        /**
         * <code>int64 timestamp = 4;</code>
         *
         * @return The timestamp.
         */
        @Override
        public long getTimestamp() {
            if (offsetTypeCase_ == 4) {
                return (Long) offsetType_;
            }
            return 0L;
        }

        /**
         * <code>int64 timestamp = 4;</code>
         *
         * @param value The timestamp to set.
         * @return This builder for chaining.
         */
        public Builder setTimestamp(long value) {

            // Stored as given; this class neither checks nor converts the value.
            offsetTypeCase_ = 4;
            offsetType_ = value;
            onChanged();
            return this;
        }

        /**
         * <code>int64 timestamp = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearTimestamp() {
            // A no-op unless timestamp is the active member.
            if (offsetTypeCase_ == 4) {
                offsetTypeCase_ = 0;
                offsetType_ = null;
                onChanged();
            }
            return this;
        }

        @Override
        public final Builder setUnknownFields(
            final UnknownFieldSet unknownFields) {
            return super.setUnknownFields(unknownFields);
        }

        @Override
        public final Builder mergeUnknownFields(
            final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        // @@protoc_insertion_point(builder_scope:apache.rocketmq.v2.OffsetOption)
    }

    // @@protoc_insertion_point(class_scope:apache.rocketmq.v2.OffsetOption)
    private static final OffsetOption DEFAULT_INSTANCE;

    static {
        // The default instance has no member set and no unknown fields; newBuilder, toBuilder and
        // mergeFrom compare against this one object by identity.
        DEFAULT_INSTANCE = new OffsetOption();
    }

    public static OffsetOption getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A single parser shared by every parseFrom overload, parser(), getParserForType and
     * Builder.mergeFrom(CodedInputStream).
     */
    private static final Parser<OffsetOption>
        PARSER = new AbstractParser<OffsetOption>() {
        @Override
        public OffsetOption parsePartialFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
            // Each call builds a new message; a parse failure carries the unfinished message
            // attached by the constructor.
            return new OffsetOption(input, extensionRegistry);
        }
    };

    public static Parser<OffsetOption> parser() {
        return PARSER;
    }

    @Override
    public Parser<OffsetOption> getParserForType() {
        return PARSER;
    }

    @Override
    public OffsetOption getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
