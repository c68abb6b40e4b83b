/*
 * Tests the extension protocol types: the example's printed report and body round trip, and
 * ProducerRunningInfo.formatString with and without a jstack. It also covers headers and bodies
 * passed through RemotingCommand encode and decode, lookup of FirstConsumeMechanismEnum by code,
 * and TopicQueueStatsItem.merge. Each wire test encodes a command and decodes it again in process
 * through overTheWire, so no broker or network is involved.
 */
package org.apache.rocketmq.common.ext.protocol.body;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.rocketmq.common.ext.protocol.consume.FirstConsumeMechanismEnum;
import org.apache.rocketmq.common.ext.protocol.header.AddAllowdPublishGroupAllowdTopicRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.AddSubscriptionGroupAllowdTopicRequestHeader;
import org.apache.rocketmq.common.ext.protocol.header.AllowdConsumeTopicListBody;
import org.apache.rocketmq.common.ext.protocol.header.GetCommitlogInfoRequestHeader;
import org.apache.rocketmq.common.protocol.body.BrokerStatsData;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.junit.jupiter.api.Test;

class ProtocolBodyTest {

    @Test
    void exampleReportsPublishAndRouteInfoAndRoundTripsBody() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures standard output so the example's printed lines can be checked. The finally
        // block restores the original stream even if main throws.
        System.setOut(new PrintStream(buffer));
        try {
            ProducerRunningInfoExample.main(new String[] {"T1"});
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertTrue(printed.contains("#Producer Topic[T1] PublishInfo#"));
        // The row shows the broker name, then the read and write queue counts 2 and 2 and perm 6
        // set by the example, padded to fixed column widths. Any change to those widths in
        // formatString breaks this match.
        assertTrue(printed.contains("broker-a                         2          2          6          0"));
        assertTrue(printed.contains("decoded tps of T1: 100"));
    }

    @Test
    void formatStringAddsJstackOnlyWhenSet() {
        ProducerRunningInfo info = new ProducerRunningInfo();
        info.getProperties().put(ProducerRunningInfo.PROP_CLIENT_VERSION, "V1");
        String plain = info.formatString();
        // The expected text pins the exact padding of the property key and the trailing newline.
        assertEquals("#Producer Properties#\nPROP_CLIENT_VERSION                     : V1\n", plain);
        info.setJstack("thread dump");
        // The jstack section is appended after a blank line with no trailing newline, so the plain
        // output must be an exact prefix of the new one.
        assertEquals(plain + "\n#Producer jstack#\nthread dump", info.formatString());
    }

    @Test
    void headerAndBodySurviveTheWire() throws Exception {
        GetCommitlogInfoRequestHeader header = new GetCommitlogInfoRequestHeader();
        header.setPhyOffset(4096L);
        // The codes 1, 2 and 3 are arbitrary here; only the header and body contents are checked
        // after decoding.
        RemotingCommand request = RemotingCommand.createRequestCommand(1, header);
        AllowdConsumeTopicListBody body = new AllowdConsumeTopicListBody();
        SubscribeLimit limit = new SubscribeLimit();
        limit.setTpsThreshold(5);
        body.getSubscribeMap().put("T1", limit);
        // The limit map travels as the encoded body, while the commit-log offset travels in the
        // header's extension fields.
        request.setBody(body.encode());
        RemotingCommand decoded = overTheWire(request);
        GetCommitlogInfoRequestHeader back = (GetCommitlogInfoRequestHeader)
                decoded.decodeCommandCustomHeader(GetCommitlogInfoRequestHeader.class);
        assertEquals(4096L, back.getPhyOffset());
        AllowdConsumeTopicListBody backBody = AllowdConsumeTopicListBody.decode(decoded.getBody(), AllowdConsumeTopicListBody.class);
        assertEquals(5, backBody.getSubscribeMap().get("T1").getTpsThreshold());

        AddSubscriptionGroupAllowdTopicRequestHeader subscribe = new AddSubscriptionGroupAllowdTopicRequestHeader();
        subscribe.setSubscriptionGroup("sg");
        // Here the map goes into the header itself rather than the body. The assertion below shows
        // that a map of SubscribeLimit survives header encoding and decoding.
        subscribe.setSubscribeMap(backBody.getSubscribeMap());
        AddSubscriptionGroupAllowdTopicRequestHeader subscribeBack = (AddSubscriptionGroupAllowdTopicRequestHeader)
                overTheWire(RemotingCommand.createRequestCommand(2, subscribe))
                        .decodeCommandCustomHeader(AddSubscriptionGroupAllowdTopicRequestHeader.class);
        assertEquals(5, subscribeBack.getSubscribeMap().get("T1").getTpsThreshold());
        AddAllowdPublishGroupAllowdTopicRequestHeader publish = new AddAllowdPublishGroupAllowdTopicRequestHeader();
        publish.setPublishGroup("pg");
        HashMap<String, PublishLimit> publishMap = new HashMap<String, PublishLimit>();
        publishMap.put("T2", new PublishLimit());
        publishMap.get("T2").setTpsThreshold(7);
        publish.setPublishMap(publishMap);
        AddAllowdPublishGroupAllowdTopicRequestHeader publishBack = (AddAllowdPublishGroupAllowdTopicRequestHeader)
                overTheWire(RemotingCommand.createRequestCommand(3, publish))
                        .decodeCommandCustomHeader(AddAllowdPublishGroupAllowdTopicRequestHeader.class);
        assertEquals("pg", publishBack.getPublishGroup());
        assertEquals(7, publishBack.getPublishMap().get("T2").getTpsThreshold());
    }

    /**
     * Encodes a command into its wire frame and decodes it back. The copy skips the first four
     * bytes, which hold the total-length prefix. RemotingCommand.decode expects the buffer to
     * start at the header length instead.
     */
    static RemotingCommand overTheWire(RemotingCommand request) throws Exception {
        byte[] wire = request.encode().array();
        return RemotingCommand.decode(ByteBuffer.wrap(Arrays.copyOfRange(wire, 4, wire.length)));
    }

    @Test
    void firstConsumeMechanismLooksUpByCode() {
        // Codes 2 and 3 map to FIRST and LAST, and get also accepts a boxed Integer. Both an
        // unknown code and null yield null instead of throwing.
        assertSame(FirstConsumeMechanismEnum.FIRST, FirstConsumeMechanismEnum.get(2));
        assertSame(FirstConsumeMechanismEnum.LAST, FirstConsumeMechanismEnum.get(Integer.valueOf(3)));
        assertNull(FirstConsumeMechanismEnum.get(4));
        assertNull(FirstConsumeMechanismEnum.get(null));
    }

    @Test
    void mergeReplacesStatsOfTheSameBroker() {
        BrokerStatsData old = new BrokerStatsData();
        BrokerStatsData fresh = new BrokerStatsData();
        BrokerStatsData other = new BrokerStatsData();
        TopicQueueStatsItem item = new TopicQueueStatsItem();
        item.getTopicQueueTable().put("broker-a", old);
        TopicQueueStatsItem incoming = new TopicQueueStatsItem();
        incoming.getTopicQueueTable().put("broker-a", fresh);
        incoming.getTopicQueueTable().put("broker-b", other);
        item.merge(incoming);
        assertSame(fresh, item.getTopicQueueTable().get("broker-a"));
        assertSame(other, item.getTopicQueueTable().get("broker-b"));
        assertEquals(2, item.getTopicQueueTable().size());
    }
}
