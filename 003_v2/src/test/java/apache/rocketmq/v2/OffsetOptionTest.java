/*
 * Checks how the generated OffsetOption protobuf class handles its oneof and its Policy enum
 * through encode and decode: each case and the unset case survive, concatenated encodings merge,
 * unknown enum numbers are kept, and cut input is rejected.
 */
package apache.rocketmq.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.apache.rocketmq.shaded.com.google.protobuf.InvalidProtocolBufferException;
import org.junit.jupiter.api.Test;

class OffsetOptionTest {

    private static OffsetOption roundTrip(OffsetOption option) throws Exception {
        return OffsetOption.parseFrom(option.toByteArray());
    }

    @Test
    void eachOneofCaseSurvivesSerialization() throws Exception {
        OffsetOption policy = roundTrip(OffsetOption.newBuilder().setPolicy(OffsetOption.Policy.MAX).build());
        assertEquals(OffsetOption.OffsetTypeCase.POLICY, policy.getOffsetTypeCase());
        assertEquals(OffsetOption.Policy.MAX, policy.getPolicy());

        OffsetOption offset = roundTrip(OffsetOption.newBuilder().setOffset(1234567L).build());
        assertEquals(OffsetOption.OffsetTypeCase.OFFSET, offset.getOffsetTypeCase());
        assertEquals(1234567L, offset.getOffset());

        OffsetOption tail = roundTrip(OffsetOption.newBuilder().setTailN(5L).build());
        assertEquals(OffsetOption.OffsetTypeCase.TAIL_N, tail.getOffsetTypeCase());
        assertEquals(5L, tail.getTailN());
        // Reading a oneof member that isn't set gives its default, 0, not the tail value.
        assertEquals(0L, tail.getOffset());

        OffsetOption time = roundTrip(OffsetOption.newBuilder().setTimestamp(1700000000000L).build());
        assertEquals(OffsetOption.OffsetTypeCase.TIMESTAMP, time.getOffsetTypeCase());
        assertEquals(1700000000000L, time.getTimestamp());

        // A message with nothing set encodes to no bytes and decodes with no case set.
        OffsetOption empty = roundTrip(OffsetOption.newBuilder().build());
        assertEquals(OffsetOption.OffsetTypeCase.OFFSETTYPE_NOT_SET, empty.getOffsetTypeCase());
    }

    @Test
    void lastMemberReadWins() throws Exception {
        byte[] policy = OffsetOption.newBuilder().setPolicy(OffsetOption.Policy.MIN).build().toByteArray();
        byte[] tail = OffsetOption.newBuilder().setTailN(3L).build().toByteArray();
        // Parsing concatenated encodings merges them; within a oneof the field read last replaces
        // the earlier one, so TAIL_N wins over POLICY.
        byte[] both = new byte[policy.length + tail.length];
        System.arraycopy(policy, 0, both, 0, policy.length);
        System.arraycopy(tail, 0, both, policy.length, tail.length);
        OffsetOption parsed = OffsetOption.parseFrom(both);
        assertEquals(OffsetOption.OffsetTypeCase.TAIL_N, parsed.getOffsetTypeCase());
        assertEquals(3L, parsed.getTailN());
    }

    @Test
    void unknownPolicyNumberIsKeptAndUnrecognized() throws Exception {
        // Proto3 enums are open: the number 7 survives the round trip though no constant has it,
        // getPolicy reports UNRECOGNIZED and forNumber returns null.
        OffsetOption option = roundTrip(OffsetOption.newBuilder().setPolicyValue(7).build());
        assertEquals(7, option.getPolicyValue());
        assertEquals(OffsetOption.Policy.UNRECOGNIZED, option.getPolicy());
        assertEquals(null, OffsetOption.Policy.forNumber(7));
    }

    @Test
    void truncatedBytesFailToParse() {
        byte[] bytes = OffsetOption.newBuilder().setTimestamp(1700000000000L).build().toByteArray();
        // The message holds only the timestamp, so dropping its last two bytes ends the input
        // inside that value, and parsing must fail.
        byte[] cut = new byte[bytes.length - 2];
        System.arraycopy(bytes, 0, cut, 0, cut.length);
        assertThrows(InvalidProtocolBufferException.class, () -> OffsetOption.parseFrom(cut));
    }
}
