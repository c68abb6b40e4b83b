/*
 * Encodes one OffsetOption for each oneof case (policy, offset, tail count, timestamp), decodes
 * the bytes again and prints the case that is set, the encoded size, whether the decoded message
 * equals the original, and its text form.
 */
package apache.rocketmq.v2;

import org.apache.rocketmq.shaded.com.google.protobuf.InvalidProtocolBufferException;

/**
 * Builds an OffsetOption in each of its forms, serializes it, parses it back and prints it.
 */
public class OffsetOptionExample {
    public static void main(String[] args) throws InvalidProtocolBufferException {
        OffsetOption[] options = {
            OffsetOption.newBuilder().setPolicy(OffsetOption.Policy.MIN).build(),
            OffsetOption.newBuilder().setOffset(42L).build(),
            OffsetOption.newBuilder().setTailN(10L).build(),
            OffsetOption.newBuilder().setTimestamp(System.currentTimeMillis()).build()
        };
        for (OffsetOption option : options) {
            byte[] bytes = option.toByteArray();
            OffsetOption parsed = OffsetOption.parseFrom(bytes);
            // trim drops the newline that ends protobuf text format.
            System.out.println(parsed.getOffsetTypeCase() + " (" + bytes.length + " bytes, equal="
                + parsed.equals(option) + "): " + parsed.toString().trim());
        }
    }
}
