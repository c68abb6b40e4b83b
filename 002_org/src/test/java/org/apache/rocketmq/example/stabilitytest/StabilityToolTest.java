/*
 * Runs each StabilityTestStartup sub-command in a child JVM against the broker that ExamplesTest
 * starts once for the class, then checks the printed counters and, for producers, what the broker
 * stored. Every test uses its own topics and groups, so messages sent for one test are not counted
 * by another. Consumer tests produce their messages first and then wait for a "Consume Count: N "
 * line; the last test checks the StatsBenchmarkProducer snapshot layout in this JVM.
 */
package org.apache.rocketmq.example.stabilitytest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.example.ExamplesTest;
import org.apache.rocketmq.example.Program;
import org.apache.rocketmq.example.stabilitytest.service.ConsumerV1PullFromTopics;
import org.apache.rocketmq.example.stabilitytest.service.ConsumerV1PushListenTopics;
import org.apache.rocketmq.example.stabilitytest.service.StatsBenchmarkProducer;
import org.apache.rocketmq.example.stabilitytest.service.TestPushToTopics;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each sub-command runs through the start class, in its own JVM, against the local broker. */
class StabilityToolTest {

    @BeforeAll
    static void startBroker() throws Exception {
        ExamplesTest.startBroker();
    }

    @AfterAll
    static void stopBroker() {
        ExamplesTest.stopBroker();
    }

    /**
     * Runs the start class with args in its own JVM; the caller closes the returned Program.
     */
    static Program tool(String... args) throws Exception {
        return ExamplesTest.run(StabilityTestStartup.class, args);
    }

    static String ns() {
        return ExamplesTest.mq.getNamesrvAddr();
    }

    @Test
    void produceSendsTheQuotaAcrossThreadsAndCountsStatuses() throws Exception {
        // Four threads share a quota of 20 messages, so the totals must be 20, not 80.
        try (Program p = tool("produce", "-n", ns(), "-t", "StabProduce", "-c", "4", "-m", "20", "-s", "0.5", "-k", "true")) {
            String out = p.finish(60000);
            assertTrue(out.contains("Send Succeed: 20 Send Failed: 0 Response Failed: 0 Send Ok:20"), out);
            assertTrue(out.contains("Send Total Count 20"), out);
        }
        assertEquals(20, ExamplesTest.stored("StabProduce").size());
        assertEquals(512, ExamplesTest.stored("StabProduce").get(0).getBody().length);
    }

    @Test
    void produceOneWayStopsAtTheSharedQuota() throws Exception {
        try (Program p = tool("produceOneWay", "-n", ns(), "-t", "StabOneWay", "-c", "3", "-m", "10", "-s", "1")) {
            assertTrue(p.finish(60000).contains("Send Succeed: 10"));
        }
        // One-way sends get no reply, so this pause lets the broker store the last ones before
        // they are counted.
        Thread.sleep(500);
        assertEquals(10, ExamplesTest.stored("StabOneWay").size());
    }

    @Test
    void produceToTopicsSharesTheQuotaOverTopics() throws Exception {
        try (Program p = tool("produceToTopics", "-n", ns(), "-g", "StabMulti", "-i", "2", "-m", "4", "-s", "0.1")) {
            assertTrue(p.finish(60000).contains("Send Succeed: 4"));
        }
        // Only the sum over both topics is checked; how the four messages split between them is
        // left open.
        assertEquals(4, ExamplesTest.stored("StabMulti_0").size() + ExamplesTest.stored("StabMulti_1").size());
    }

    @Test
    void v1pullCountsWhatProduceSent() throws Exception {
        ExamplesTest.produce("StabPull", 20);
        try (Program p = tool("v1pull", "-n", ns(), "-g", "stabPullGroup", "-t", "StabPull", "-c", "2")) {
            // The trailing space stops "20" from matching a longer count such as 200.
            p.await("Consume Count: 20 ", 1, 30000);
        }
    }

    @Test
    void v1pushCountsWhatProduceSent() throws Exception {
        ExamplesTest.produce("StabPush", 6);
        try (Program p = tool("v1push", "-n", ns(), "-g", "stabPushGroup", "-t", "StabPush", "-c", "1", "-o", "true")) {
            p.await("Consume Count: 6 ", 1, 30000);
        }
    }

    @Test
    void v1pushtopicsCountsEveryTopicForEachOfItsGroups() throws Exception {
        ExamplesTest.produce("StabTopics_0", 2);
        ExamplesTest.produce("StabTopics_1", 2);
        try (Program p = tool("v1pushtopics", "-n", ns(), "-g", "stabTopicsGroup", "-t", "StabTopics", "-s", "0", "-i", "2")) {
            // Two topics with two messages each give 4 messages; a count of 12 means each one is
            // counted three times, once per group.
            p.await("Consume Count: 12 ", 1, 40000);
        }
    }

    @Test
    void v2pullCountsWithItsPullSizeAndASecondRunGetsNothingAcked() throws Exception {
        // 107 = 3 × 32 + 11 with a pull size of 32, so a remainder smaller than one pull must be
        // counted too.
        ExamplesTest.produce("StabV2Pull", 107);
        String[] args = {"v2pull", "-n", ns(), "-g", "stabV2PullGroup", "-t", "StabV2Pull", "-c", "2", "-s", "32"};
        try (Program p = tool(args)) {
            p.await("Consume Count: 107 ", 1, 30000);
        }
        try (Program p = tool(args)) {
            // The second run of the same group waits for three count lines; the pattern matches
            // any count starting with 1 to 9, so every line must read 0.
            String out = p.await("Consume Count: ", 3, 30000);
            assertEquals(0, p.count("Consume Count: [1-9]"), out);
        }
    }

    @Test
    void v2pushAcksAndCounts() throws Exception {
        ExamplesTest.produce("StabV2Push", 5);
        try (Program p = tool("v2push", "-n", ns(), "-g", "stabV2PushGroup", "-t", "StabV2Push", "-c", "1", "-o", "true")) {
            p.await("Consume Count: 5 ", 1, 30000);
        }
    }

    @Test
    void multiTopicMainsConsumeTheirTopics() throws Exception {
        for (int i = 0; i < 5; i++) {
            ExamplesTest.produce("stabilityTopic_" + i, 1);
        }
        ExamplesTest.produce("MultiTopicGroup_3_0", 2);
        ExamplesTest.produce("MultiTopicGroup_2_0_0", 1);
        ExamplesTest.produce("MultiTopicGroup_2_1_0", 1);
        // The three mains take no arguments and are closed in reverse order when the block ends.
        try (Program pull = ExamplesTest.run(ConsumerV1PullFromTopics.class);
             Program push = ExamplesTest.run(ConsumerV1PushListenTopics.class);
             Program pushEach = ExamplesTest.run(TestPushToTopics.class)) {
            // 5 is one message on each of stabilityTopic_0 to stabilityTopic_4.
            pull.await("Consume Count: 5 ", 1, 40000);
            push.await("Consume Count: 2 ", 1, 40000);
            // Once it has consumed, the push program may use under a second of CPU over three idle
            // seconds, which fails if it keeps spinning.
            long cpu = push.cpuMillis();
            Thread.sleep(3000);
            assertTrue(push.cpuMillis() - cpu < 1000, (push.cpuMillis() - cpu) + " ms");
            // three groups per call, one call per topic
            pushEach.await("Consume Count: 3 ", 2, 40000);
        }
    }

    @Test
    void missingRequiredOptionPrintsUsageAndRunsNothing() throws Exception {
        // No -g group is given, so only the usage must appear; the absent "topic StabNone" shows
        // nothing was started.
        try (Program p = tool("v2pull", "-n", ns(), "-t", "StabNone", "-c", "1")) {
            String out = p.finish(30000);
            assertTrue(out.contains("usage: stabilitytest v2pull"), out);
            assertFalse(out.contains("topic StabNone"), out);
        }
        // An unknown command prints the command list instead.
        try (Program p = tool("nosuchcommand")) {
            String out = p.finish(30000);
            assertTrue(out.contains("The most commonly used stabilitytest commands are:"), out);
            assertTrue(out.contains("v2push"), out);
        }
    }

    @Test
    void snapshotPutsEachCounterWhereThePrintersReadIt() {
        StatsBenchmarkProducer stats = new StatsBenchmarkProducer();
        // Each counter gets a distinct value in the order the snapshot should hold it, so any
        // swapped slot fails the array check.
        stats.getReceiveResponseSuccessCount().set(1);
        stats.getSendRequestFailedCount().set(2);
        stats.getSendRequestSuccessCount().set(3);
        stats.getReceiveResponseFailedCount().set(4);
        stats.getSendMessageSuccessTimeTotal().set(5);
        stats.getSendOkCount().set(6);
        stats.getFlushDiskTimeoutCount().set(7);
        stats.getFlushSlaveTimeoutCount().set(8);
        stats.getSlaveNotAvailableCount().set(9);
        stats.getSendTotalCount().set(10);
        Long[] snapshot = stats.createSnapshot();
        // Slot 0 holds the time; copyOfRange takes slots 1 to 10, since its end index is
        // exclusive.
        assertArrayEquals(new Long[] {1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L},
            Arrays.copyOfRange(snapshot, 1, 11));
        assertTrue(Math.abs(System.currentTimeMillis() - snapshot[0]) < 1000);
    }
}
