/*
 * Integration tests that run the client against an in-process RocketMQ stub and UMP name and file
 * service stubs, all started once for the whole class. Tests that send messages use their own
 * topic so that stored messages do not mix between tests. They cover the example program, producer
 * login and queue choice by group id, failed login, retry with a delay followed by dead-lettering
 * and log records, the HTTP file client, config checks, connector ordering, message conversion in
 * both directions, delay-level mapping and upload retries. The configure helper creates a 4-queue
 * topic and sets the name server, credentials and topic; the await helper polls a condition.
 */
package com.huawei.it.eip.ump.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import com.huawei.it.eip.ump.client.consumer.ConsumeStatus;
import com.huawei.it.eip.ump.client.consumer.Consumer;
import com.huawei.it.eip.ump.client.consumer.DelayTime;
import com.huawei.it.eip.ump.client.example.ClientExample;
import com.huawei.it.eip.ump.client.http.FsErrorRespException;
import com.huawei.it.eip.ump.client.http.HttpFsClient;
import com.huawei.it.eip.ump.client.producer.Producer;
import com.huawei.it.eip.ump.client.producer.SendResult;
import com.huawei.it.eip.ump.common.exception.UmpException;
import com.huawei.it.eip.ump.common.message.Message;
import com.huawei.it.eip.ump.common.protocol.body.ConnectorInfo;
import com.sun.net.httpserver.HttpServer;
import org.apache.rocketmq.common.UtilAll;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.rocketmq.LocalRocketMq;
import stubs.ump.UmpServers;

class ClientTest {
    /**
     * Shared by every test: started once in startServers and stopped in stopServers, which is why
     * each sending test uses its own topic names.
     */
    static LocalRocketMq mq;
    static UmpServers servers;

    @BeforeAll
    static void startServers() throws Exception {
        mq = LocalRocketMq.startOnFreePorts();
        // The app id and secret here must match the ones configure sets, or login fails, as
        // wrongSecretFailsStart shows.
        servers = UmpServers.start(mq, "testApp", "testSecret", 0);
    }

    @AfterAll
    static void stopServers() {
        // Stops the UMP stubs before the RocketMQ stub they were started with.
        servers.stop();
        mq.stop();
    }

    /**
     * Creates the topic with 4 queues before configuring, so the group-hash test has several
     * queues to choose from. The generic return type keeps a subclass such as RedirectedProducer
     * typed.
     */
    static <T extends AbstractClient> T configure(T client, String topic) throws Exception {
        mq.createTopic(topic, 4);
        client.setUmpNamesrvUrls(servers.getUmpNamesrvUrl());
        client.setAppId("testApp");
        client.setAppSecret("testSecret");
        client.setTopic(topic);
        return client;
    }

    static List<MessageExt> stored(String topic) {
        return mq.storedMessages(topic);
    }

    /**
     * Polls every 100 ms until the condition holds or the time runs out, then asserts once more,
     * so a timeout fails the test.
     */
    static void await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void exampleSendsSmallGroupedAndLargeMessages() throws Exception {
        mq.createTopic("ExampleTopic", 4);
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures the example's printed lines; the finally block restores System.out even when
        // main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            ClientExample.main(new String[] {servers.getUmpNamesrvUrl(), "testApp", "testSecret", "ExampleTopic"});
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertTrue(printed.contains("all three received"), printed);
        assertTrue(printed.contains("received tags=TagB groupId=order-42"), printed);
        // 3145728 is 3 * 1024 * 1024, and the body starts with 'L', so the large message came back
        // at full size.
        assertTrue(printed.contains("bytes=3145728 body=L"), printed);
    }

    @Test
    void producerStartsFromItsNameServerAndSendsByGroupHash() throws Exception {
        Producer producer = configure(new Producer(), "ProducerTopic");
        producer.setTags("TagA||TagB");
        producer.start();
        try {
            assertTrue(producer.isLoggedIn());
            assertTrue(producer.namesrvService.isStarted());
            // The name service stub reports the RocketMQ stub's name server address as the
            // connector.
            assertEquals(mq.getNamesrvAddr(), producer.getConnectorUrl());
            assertEquals(servers.getFileServiceUrl(), producer.getFileServiceUrl());
            Set<Integer> queues = new HashSet<Integer>();
            // Sends four messages with one group id; the producer must put all of them on a single
            // queue out of the four.
            for (int i = 0; i < 4; i++) {
                Message message = new Message("TagA", ("m" + i).getBytes());
                message.setMessageGroupId("group-7");
                SendResult result = producer.send(message);
                assertTrue(result.isSuccess());
                assertEquals(message.getMessageId(), result.getMessageId());
            }
            for (MessageExt stored : stored("ProducerTopic")) {
                queues.add(stored.getQueueId());
                assertEquals("group-7", stored.getProperty("ump_message_group_id"));
                assertEquals("testApp", stored.getProperty("app_id"));
            }
            // A single queue id across all stored messages shows that the group hash picks the
            // same queue each time.
            assertEquals(1, queues.size());
            // These sends are rejected: an empty body, a tag outside TagA||TagB, and a group id
            // that contains a space.
            assertThrows(UmpException.class, () -> producer.send(new Message("TagA", new byte[0])));
            assertThrows(UmpException.class, () -> producer.send(new Message("TagC", "x".getBytes())));
            Message spaced = new Message("TagA", "x".getBytes());
            spaced.setMessageGroupId("has space");
            assertThrows(UmpException.class, () -> producer.send(spaced));
        } finally {
            producer.shutdown();
        }
        assertTrue(producer.isClosed());
        // After shutdown the client is closed, and send fails with exactly this message.
        UmpException stopped = assertThrows(UmpException.class, () -> producer.send(new Message("TagA", "x".getBytes())));
        assertEquals("Producer is not started.", stopped.getMessage());
    }

    @Test
    void wrongSecretFailsStart() throws Exception {
        Producer producer = configure(new Producer(), "LoginTopic");
        producer.setAppSecret("wrong");
        // The login failure is wrapped, so start throws with a cause and leaves the producer
        // neither logged in nor started.
        UmpException failed = assertThrows(UmpException.class, producer::start);
        assertTrue(!producer.isLoggedIn());
        assertTrue(!producer.isStarted());
        assertNotNull(failed.getCause());
        Consumer consumer = configure(new Consumer(), "LoginTopic");
        consumer.setAppSecret("wrong");
        consumer.subscribe(message -> ConsumeStatus.CONSUME_SUCCESS);
        assertThrows(UmpException.class, consumer::start);
    }

    @Test
    void refusedMessageComesBackWithTheNextDelayLevelThenDeadLetters() throws Exception {
        Consumer consumer = configure(new Consumer(), "RetryTopic");
        // One delay level of 10 seconds allows one retry: the message is delivered twice and then
        // goes to the dead-letter topic, named %DLQ% followed by appId_topic.
        consumer.setDelayTimeArray(new DelayTime[] {DelayTime.T_10_SECONDS});
        final List<Message> deliveries = new ArrayList<Message>();
        consumer.subscribe(message -> {
            deliveries.add(message);
            return ConsumeStatus.RECONSUME_LATER;
        });
        consumer.start();
        Producer producer = configure(new Producer(), "RetryTopic");
        producer.start();
        try {
            Message message = new Message("TagA", "retry me".getBytes());
            message.setProperty("color", "red");
            producer.send(message);
            // 40 seconds covers the 10-second delay plus delivery time.
            await(() -> !stored("%DLQ%testApp_RetryTopic").isEmpty(), 40000);
            assertEquals(2, deliveries.size());
            // The user property and the body survive the retry; the RocketMQ TAGS property is not
            // exposed as a user property.
            assertEquals("red", deliveries.get(1).getProperty("color"));
            assertEquals("retry me", new String(deliveries.get(1).getBody()));
            assertNull(deliveries.get(0).getProperty("TAGS"));
            // The two refused deliveries should give at least two log records; the first records
            // RECEIVE_ERROR and the consumer group appId_topic.
            await(() -> stored("ump_client_log").size() >= 2, 10000);
            MessageExt log = stored("ump_client_log").get(0);
            assertEquals("RECEIVE_ERROR", log.getProperty("operate_type"));
            assertEquals("testApp_RetryTopic", log.getProperty("consumer_group"));
        } finally {
            producer.shutdown();
            consumer.shutdown();
        }
        assertTrue(consumer.isClosed());
    }

    @Test
    void httpFsClientUploadsAndDownloads() throws Exception {
        HttpFsClient client = new HttpFsClient();
        client.setServiceUrl(servers.getFileServiceUrl());
        client.setAppId("testApp");
        client.setToken("testSecret");
        byte[] content = "file content".getBytes();
        // upload returns the file id that downloadById accepts.
        String fileId = client.upload(content);
        assertArrayEquals(content, client.downloadById(fileId));
        byte[] compressed = UtilAll.compress(content, 5);
        String compressedId = client.upload(compressed);
        // A body compressed at level 5 is uploaded as those compressed bytes, and
        // downloadByUrlAndUncompress inflates it using the client's auth headers.
        assertArrayEquals(content, client.downloadByUrlAndUncompress(client.buildDownloadUrl(compressedId), client.getAuthHeaders()));
        // With a bad token the upload fails with status 401, and the download fails as well.
        client.setToken("bad");
        FsErrorRespException refused = assertThrows(FsErrorRespException.class, () -> client.upload(content));
        assertEquals(401, refused.getStatusCode());
        assertThrows(Exception.class, () -> client.downloadById(fileId));
    }

    /**
     * start reports only the first missing setting, checked in the order umpNamesrvUrls, topic,
     * appId, appSecret, messageListener; each setter moves the error on to the next setting.
     */
    @Test
    void checkConfigNamesTheMissingSetting() throws Exception {
        Consumer consumer = new Consumer();
        assertEquals("umpNamesrvUrls is required.", assertThrows(UmpException.class, consumer::start).getMessage());
        consumer.setUmpNamesrvUrls("127.0.0.1:1");
        assertEquals("topic is required.", assertThrows(UmpException.class, consumer::start).getMessage());
        consumer.setTopic("T");
        assertEquals("appId is required.", assertThrows(UmpException.class, consumer::start).getMessage());
        consumer.setAppId("a");
        assertEquals("appSecret is required.", assertThrows(UmpException.class, consumer::start).getMessage());
        consumer.setAppSecret("s");
        assertEquals("messageListener is required.", assertThrows(UmpException.class, consumer::start).getMessage());
    }

    @Test
    void connectorsAreOrderedBySendCount() {
        // The counts null, 9 and 2 sort ascending with null last, giving a, b, c; getConnectorUrls
        // keeps the sorted order.
        List<ConnectorInfo> infos = new ArrayList<ConnectorInfo>(Arrays.asList(
            new ConnectorInfo("c", null), new ConnectorInfo("b", 9L), new ConnectorInfo("a", 2L)));
        Producer producer = new Producer();
        infos.sort(producer.getConnectorInfoComparator());
        assertEquals(Arrays.asList("a", "b", "c"), producer.getConnectorUrls(infos));
    }

    @Test
    void messagePropertiesMapBothWaysAndFlaggedBodiesInflate() throws Exception {
        Producer producer = new Producer();
        producer.setAppId("app");
        producer.setTopic("MapTopic");
        // Null tags become an empty tag string on the RocketMQ message.
        Message message = new Message(null, "body".getBytes());
        message.setProperty("k", "v");
        message.setMessageGroupId("g1");
        org.apache.rocketmq.common.message.Message mqMessage = producer.toMqMessage(message);
        assertEquals("MapTopic", mqMessage.getTopic());
        assertEquals("", mqMessage.getTags());
        assertEquals("v", mqMessage.getProperty("k"));
        // The group id and message id travel as the properties ump_message_group_id and
        // message_id; a null business id adds no property.
        assertEquals("g1", mqMessage.getProperty("ump_message_group_id"));
        assertEquals(message.getMessageId(), mqMessage.getProperty("message_id"));
        assertNull(mqMessage.getProperty("business_id"));

        MessageExt ext = new MessageExt();
        ext.setTopic("MapTopic");
        ext.setBody(UtilAll.compress("plain text".getBytes(), 5));
        Map<String, String> properties = new HashMap<String, String>(mqMessage.getProperties());
        // Flag 2 marks the body as compressed, so toUmpMessage inflates it; the flag 1 case below
        // keeps the bytes unchanged.
        properties.put("ump_message_flag", "2");
        properties.put("business_id", "b1");
        properties.put("TAGS", "TagA");
        properties.put("RECONSUME_TIME", "1");
        org.apache.rocketmq.common.message.MessageAccessor.setProperties(ext, properties);
        Message back = producer.toUmpMessage(ext);
        assertEquals("plain text", new String(back.getBody()));
        assertEquals("g1", back.getMessageGroupId());
        assertEquals("b1", back.getBusinessId());
        assertEquals("TagA", back.getTags());
        // TAGS, RECONSUME_TIME and message_id are not copied back as user properties, while the
        // user property k is.
        assertNull(back.getProperty("TAGS"));
        assertNull(back.getProperty("RECONSUME_TIME"));
        assertNull(back.getProperty("message_id"));
        assertEquals("v", back.getProperty("k"));
        properties.put("ump_message_flag", "1");
        org.apache.rocketmq.common.message.MessageAccessor.setProperties(ext, properties);
        assertArrayEquals(ext.getBody(), producer.toUmpMessage(ext).getBody());
    }

    @Test
    void delayLevelsStepThroughTheConfiguredTimes() throws Exception {
        Consumer consumer = new Consumer();
        assertNull(consumer.getDelayTimeArray());
        // The setter sorts the levels and drops duplicates, so 1m, 10s, 1m becomes 10s, 1m;
        // setting an empty array makes the getter return null.
        consumer.setDelayTimeArray(new DelayTime[] {DelayTime.T_1_MINUTES, DelayTime.T_10_SECONDS, DelayTime.T_1_MINUTES});
        assertArrayEquals(new DelayTime[] {DelayTime.T_10_SECONDS, DelayTime.T_1_MINUTES}, consumer.getDelayTimeArray());
        // convertDelayTimeLevel is private, so it is called by reflection. The test pins its
        // results: 0 gives 3, 3 and 4 give 5, and 5 gives -1; with no delay array, 7 gives 0.
        Method convert = Consumer.class.getDeclaredMethod("convertDelayTimeLevel", int.class);
        convert.setAccessible(true);
        assertEquals(3, convert.invoke(consumer, 0));
        assertEquals(5, convert.invoke(consumer, 3));
        assertEquals(5, convert.invoke(consumer, 4));
        assertEquals(-1, convert.invoke(consumer, 5));
        consumer.setDelayTimeArray(new DelayTime[0]);
        assertNull(consumer.getDelayTimeArray());
        assertEquals(0, convert.invoke(consumer, 7));
    }

    @Test
    void uploadRetriesOnStatus400And500() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // The stub answers 500, then 400, then 200; Math.min repeats the last status for any later
        // request.
        final int[] statuses = {500, 400, 200};
        HttpServer flaky = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        flaky.createContext("/files", exchange -> {
            // Reads the upload body fully before responding.
            exchange.getRequestBody().readAllBytes();
            int status = statuses[Math.min(requests.getAndIncrement(), statuses.length - 1)];
            byte[] body = "flaky-file-id".getBytes();
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        flaky.start();
        RedirectedProducer producer = configure(new RedirectedProducer(), "UploadRetryTopic");
        // start sets the file service URL from the name service, so the redirect has to come after
        // it.
        producer.start();
        try {
            producer.useFileService("http://127.0.0.1:" + flaky.getAddress().getPort() + "/files");
            byte[] large = new byte[3 * 1024 * 1024];
            assertTrue(producer.send(new Message("TagA", large)).isSuccess());
            // Three requests were made: the 500 and 400 answers were retried, and the third
            // request succeeded.
            assertEquals(3, requests.get());
            MessageExt stored = stored("UploadRetryTopic").get(0);
            // The large body is replaced by the file reference, and UmpLargeBodySize keeps the
            // original size.
            assertEquals(String.valueOf(large.length), stored.getProperty("UmpLargeBodySize"));
            assertTrue(new String(stored.getBody()).contains("/files/flaky-file-id"));
            // From here every request gets 500; the send fails after three requests, so the upload
            // stops after three tries.
            statuses[2] = 500;
            requests.set(0);
            assertThrows(UmpException.class, () -> producer.send(new Message("TagA", large)));
            assertEquals(3, requests.get());
        } finally {
            producer.shutdown();
            flaky.stop(0);
        }
    }

    /** A producer whose file service is replaced after start. */
    static class RedirectedProducer extends Producer {
        /**
         * Gives the test access to setFileServiceUrl so it can point the producer at the stub.
         */
        void useFileService(String url) {
            setFileServiceUrl(url);
        }
    }
}
