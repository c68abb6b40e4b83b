/*
 * Runs the extension commands end to end through ExtMQAdminStartup.main against one LocalRocketMq,
 * which is started once for the whole class and shared with one producer. Each test captures what
 * a command prints on System.out and then checks the broker directly: its extension tables, its
 * offset manager or its stored records. admin() puts the name server option right after the
 * subcommand name, so the tests pass only the subcommand and its own options. Because the broker
 * is shared, each test uses its own topics and groups. The last test checks the delete-topic
 * callback's routing of messages to stdout and stderr.
 */
package org.apache.rocketmq.tools.ext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQPullConsumer;
import com.ctg.mq.api.IMQPushConsumer;
import com.ctg.mq.api.bean.ConsumeStatus;
import com.ctg.mq.api.bean.MQResult;
import com.ctg.mq.api.listener.ConsumerTopicStatus;
import org.apache.rocketmq.client.ClientConfig;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.tools.admin.api.DeleteTopicCallBackSystemOutImpl;
import org.apache.rocketmq.tools.ext.command.ExtMQAdminStartup;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import stubs.rocketmq.LocalRocketMq;

/** The extension commands, run through the start class against the local broker. */
class ExtCommandsTest {
    static LocalRocketMq mq;
    static DefaultMQProducer producer;

    @BeforeAll
    static void startBroker() throws Exception {
        mq = LocalRocketMq.startOnFreePorts();
        producer = new DefaultMQProducer("ext-commands-test");
        producer.setNamesrvAddr(mq.getNamesrvAddr());
        // The producer must be started before any send. The offset, commit-log and consume-queue
        // tests all use it.
        producer.start();
    }

    @AfterAll
    static void stopBroker() {
        // The producer is shut down before the broker so it is not talking to a stopped server.
        producer.shutdown();
        mq.stop();
    }

    /**
     * Inserts "-n <namesrv>" after the subcommand name. For example, ("addAllowedSubGroup", "-g",
     * "x") has length 3, giving a 5-slot array: args[0] goes to slot 0, "-n" and the address fill
     * slots 1 and 2, and args[1..2] go to slots 3 and 4. At least the subcommand name is required:
     * with an empty array the first arraycopy throws.
     */
    static String admin(String... args) throws Exception {
        String[] all = new String[args.length + 2];
        System.arraycopy(args, 0, all, 0, 1);
        all[1] = "-n";
        all[2] = mq.getNamesrvAddr();
        System.arraycopy(args, 1, all, 3, args.length - 1);
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once. The finally block restores the
        // real stdout even when main throws, and that exception still reaches the test. Anything
        // the command writes to System.err is not captured.
        System.setOut(new PrintStream(buffer, true));
        try {
            ExtMQAdminStartup.main(all);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void addAllowedSubGroupKeepsTopicsAndLimitsOnTheBroker() throws Exception {
        // "A, ,B" holds three entries, but the success line lists [A, B] and two limits are
        // accepted. So the blank entry is dropped and spaces are trimmed before the counts are
        // compared, and the limits then pair up by position: A gets 5 and B gets 7.
        String out = admin("addAllowedSubGroup", "-b", mq.getBrokerAddr(), "-g", "subG", "-t", "A, ,B", "-l", "5,7");
        assertTrue(out.contains("add subscription to topic [A, B] at " + mq.getBrokerAddr() + " success."), out);
        assertEquals(5, mq.getExtensions().getSubscriptionGroupAllowedTopics().get("subG").get("A").getTpsThreshold());
        assertEquals(7, mq.getExtensions().getSubscriptionGroupAllowedTopics().get("subG").get("B").getTpsThreshold());
    }

    @Test
    void addAllowedPublishGroupReachesEveryMasterOfTheCluster() throws Exception {
        // Targets the cluster by name instead of a broker address. The single local broker is that
        // cluster's only master, so its table must hold pubG with P2 at 200.
        String out = admin("addAllowedPublishGroup", "-c", LocalRocketMq.CLUSTER, "-g", "pubG", "-t", "P1,P2", "-l", "100,200");
        assertTrue(out.contains("success"), out);
        assertEquals("pubG", mq.getExtensions().getPublishGroupConfigTable().get("pubG").getGroupName());
        assertEquals(200, mq.getExtensions().getPublishGroupConfigTable().get("pubG").getPublishMap().get("P2").getTpsThreshold());
    }

    @Test
    void topicAndLimitCountMismatchSendsNothing() throws Exception {
        // Two topics against one limit makes the command print the message (compared here
        // verbatim) and send nothing, so no entry for mismatchG appears.
        String out = admin("addAllowedPublishGroup", "-b", mq.getBrokerAddr(), "-g", "mismatchG", "-t", "X,Y", "-l", "1");
        assertTrue(out.contains("The number of topic and limit are not equel. topis:2 limit:1"), out);
        assertNull(mq.getExtensions().getPublishGroupConfigTable().get("mismatchG"));
    }

    @Test
    void brokerAddressWinsOverClusterAndNeitherPrintsUsage() throws Exception {
        // With both -b and -c, the broker address is used and the unknown cluster is ignored.
        // Without -l, the stored threshold is 0.
        String out = admin("addAllowedSubGroup", "-b", mq.getBrokerAddr(), "-c", "NoSuchCluster", "-g", "bothG", "-t", "T");
        assertTrue(out.contains("at " + mq.getBrokerAddr() + " success."), out);
        assertEquals(0, mq.getExtensions().getSubscriptionGroupAllowedTopics().get("bothG").get("T").getTpsThreshold());
        // With neither -b nor -c, only the usage text is printed and nothing reaches the broker.
        out = admin("addAllowedSubGroup", "-g", "noneG", "-t", "T");
        assertTrue(out.contains("usage: mqadmin addAllowedSubGroup"), out);
        assertNull(mq.getExtensions().getSubscriptionGroupAllowedTopics().get("noneG"));
    }

    @Test
    void loggerLevelChangeReachesTheClientAndIsApplied() throws Exception {
        mq.createTopic("LoggerTopic", 1);
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName", "loggerGroup");
        properties.setProperty("namesrvAddr", mq.getNamesrvAddr());
        properties.setProperty("instanceName", "loggerClient");
        // The instance name is fixed so that the test can rebuild the client id the consumer
        // registers with.
        IMQPushConsumer consumer = CTGMQFactory.createPushConsumer(properties);
        assertEquals(0, consumer.connect());
        consumer.listenTopic("LoggerTopic", null, msgs -> ConsumerTopicStatus.CONSUME_SUCCESS);
        try {
            ClientConfig config = new ClientConfig();
            config.setInstanceName("loggerClient");
            // buildMQClientId joins the local IP with the instance name, so this config yields the
            // consumer's id as long as both run on the same host.
            String clientId = config.buildMQClientId();
            Logger logger = (Logger) LoggerFactory.getLogger("ext.test.target");
            // The lowercase level is rejected before anything is sent, so the target logger keeps
            // its previous level.
            String out = admin("modifyClientLoggerLevel", "-g", "loggerGroup", "-c", clientId, "-i", "2",
                "-l", "ext.test.target", "-e", "debug");
            assertTrue(out.contains("level debug is not valid."), out);
            assertFalse(Level.DEBUG.equals(logger.getLevel()));
            // The consumer's registration can lag behind connect, so the command is retried every
            // 300 ms for up to 10 s until it reports success. sleep() returns true so it can sit
            // in the loop condition, and short-circuit evaluation runs it only while the other two
            // conditions hold.
            long deadline = System.currentTimeMillis() + 10000;
            do {
                out = admin("modifyClientLoggerLevel", "-g", "loggerGroup", "-c", clientId, "-i", "2",
                    "-l", "ext.test.target", "-e", "DEBUG");
            } while (!out.contains("succ") && System.currentTimeMillis() < deadline && sleep());
            assertTrue(out.contains("succ to modify logger level."), out);
            // The client runs in this JVM, so the level it applied is visible through this
            // process's logback logger.
            assertEquals(Level.DEBUG, ((Logger) LoggerFactory.getLogger("ext.test.target")).getLevel());
            // A client id that no registered consumer has makes the command report failure.
            out = admin("modifyClientLoggerLevel", "-g", "loggerGroup", "-c", "127.0.0.1@nobody", "-i", "2",
                "-l", "ext.test.target", "-e", "INFO");
            assertTrue(out.contains("fail to modify logger level."), out);
        } finally {
            // Closing in finally stops the consumer from staying registered with the shared broker
            // for later tests.
            consumer.close();
        }
    }

    static boolean sleep() throws InterruptedException {
        Thread.sleep(300);
        return true;
    }

    @Test
    void delConsumerRelationRemovesTheGroupsOffsets() throws Exception {
        mq.createTopic("RelationTopic", 1);
        // One message is sent. CONSUME_FROM_FIRST_OFFSET makes the new group start at offset 0, so
        // the single pull returns it.
        producer.send(new Message("RelationTopic", "r".getBytes()));
        Properties properties = new Properties();
        properties.setProperty("consumerGroupName", "relationGroup");
        properties.setProperty("namesrvAddr", mq.getNamesrvAddr());
        properties.setProperty("consumeFromWhere", "CONSUME_FROM_FIRST_OFFSET");
        IMQPullConsumer consumer = CTGMQFactory.createPullConsumer(properties);
        assertEquals(0, consumer.connect());
        List<MQResult> pulled = consumer.consumeMessagesByTopic("RelationTopic", null, 1, 10000);
        // Acknowledging moves the group's offset to 1, but it reaches the broker asynchronously,
        // hence the polling below.
        consumer.ackMessage(pulled.get(0), ConsumeStatus.CONSUME_SUCCESS);
        consumer.close();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits up to 10 s. The topic has one queue, so the message and the offset are on queue 0.
        while (queryOffset() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals(1, queryOffset());
        String out = admin("delConsumerRelation", "-t", "RelationTopic", "-g", "relationGroup", "-f", "false");
        assertTrue(out.contains("deleteConsumerRelation ok"), out);
        // The offset manager reports -1 once no offset is stored for the group, topic and queue.
        assertEquals(-1, queryOffset());
    }

    static long queryOffset() {
        return mq.getBrokerController().getConsumerOffsetManager().queryOffset("relationGroup", "RelationTopic", 0);
    }

    @Test
    void getCommitLogInfoDecodesStoredRecordsAndWalksOn() throws Exception {
        mq.createTopic("CommitLogTopic", 1);
        SendResult first = producer.send(new Message("CommitLogTopic", "TagA", "k1", "first-body".getBytes()));
        producer.send(new Message("CommitLogTopic", "TagB", "k2", "second-body".getBytes()));
        // An offset message id is 32 hex characters: the first 16 encode the store host and port,
        // and the last 16 hold the commit log physical offset, parsed here as hex. For example, a
        // tail of 0000000000000A3C gives 2620.
        long phy = Long.parseLong(first.getOffsetMsgId().substring(16), 16);
        // Reads two records starting at the first message's physical offset, so exactly two output
        // lines are expected.
        String out = admin("GetCommitLogInfo", "-b", mq.getBrokerAddr(), "-o", String.valueOf(phy), "-c", "2", "-v", "true");
        String[] lines = out.trim().split("\n");
        assertEquals(2, lines.length, out);
        assertTrue(lines[0].contains("magicCode=-626843481|") && lines[0].contains("body=first-body|")
            && lines[0].contains("topic=CommitLogTopic|") && lines[0].contains("keys=k1|tags=TagA|"), out);
        // totalSize is the first pipe-separated field, read from after "totalSize=" to the first
        // '|'. Records sit back to back, so if phy is 1000 and totalSize is 200, the second line
        // must show physicOffset=1200.
        int totalSize = Integer.parseInt(lines[0].substring("totalSize=".length(), lines[0].indexOf('|')));
        assertTrue(lines[1].contains("physicOffset=" + (phy + totalSize) + "|") && lines[1].contains("body=second-body|"), out);
    }

    @Test
    void getConsumeQueueInfoStopsAtTheMaxOffset() throws Exception {
        mq.createTopic("QueueInfoTopic", 1);
        SendResult first = producer.send(new Message("QueueInfoTopic", "a".getBytes()));
        producer.send(new Message("QueueInfoTopic", "b".getBytes()));
        // The broker builds consume queue entries asynchronously after the commit log write, so
        // the test waits before reading them.
        Thread.sleep(500);
        // Asks for five entries from offset 0 while only two exist. Output must stop at
        // maxLogicOffset 2, so there is no line for logicOffset=2.
        String out = admin("GetConsumeQueueInfo", "-a", mq.getBrokerAddr(), "-t", "QueueInfoTopic", "-q", "0", "-o", "0", "-c", "5");
        long phy = Long.parseLong(first.getOffsetMsgId().substring(16), 16);
        assertTrue(out.contains("minLogicOffset=0|maxLogicOffset=2"), out);
        // Entry 0 of the queue must point at the first message's commit log offset, parsed from
        // its id as in the test above.
        assertTrue(out.contains("logicOffset=0|phyOffset=" + phy), out);
        assertTrue(out.contains("logicOffset=1|phyOffset="), out);
        assertFalse(out.contains("logicOffset=2|"), out);
    }

    @Test
    void deleteTopicCallBackWritesInfoToOutAndErrorsToErr() {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
        // Both streams are swapped and restored in finally, so a failing call cannot leave the
        // test JVM writing into the buffers.
        System.setOut(new PrintStream(outBuffer, true));
        System.setErr(new PrintStream(errBuffer, true));
        try {
            DeleteTopicCallBackSystemOutImpl callBack = new DeleteTopicCallBackSystemOutImpl();
            callBack.onProgressInfoOutput("deleted on broker-a\n");
            callBack.onProgressErrorOutput("failed on broker-b");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // Exact equality shows the callback passes text through unchanged: no newline is added to
        // either the info or the error output.
        assertEquals("deleted on broker-a\n", outBuffer.toString());
        assertEquals("failed on broker-b", errBuffer.toString());
    }
}
