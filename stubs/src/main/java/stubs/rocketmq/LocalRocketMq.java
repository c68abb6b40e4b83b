package stubs.rocketmq;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.message.MessageDecoder;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.common.protocol.route.TopicRouteData;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.GetMessageResult;
import org.apache.rocketmq.store.config.MessageStoreConfig;

/**
 * Starts the real RocketMQ 4.9.7 name server and broker, in this JVM, for this project's runs and
 * tests. The broker announces 127.0.0.1, creates topics on first use, and uses one-second delay
 * levels, so a refused message comes back within seconds and reaches its dead-letter topic within
 * a minute. The broker also serves the broker-extension requests (see BrokerExtensionProcessor).
 *
 * <p>Start: {@code main [namesrvPort [brokerPort [storeDir]]]}, 9876, 10911 and a new temporary
 * directory by default. The broker also uses brokerPort - 2 (its fast channel) and brokerPort + 1
 * (HA).
 */
public class LocalRocketMq {
    public static final String CLUSTER = "DefaultCluster";
    public static final String BROKER_NAME = "broker-a";
    private static final String DELAY_LEVELS = "1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s 1s";

    private final int namesrvPort;
    private final int brokerPort;
    private final File storeDir;
    private NamesrvController namesrv;
    private BrokerController broker;
    private BrokerExtensionProcessor extensions;
    private ExecutorService extensionExecutor;

    public LocalRocketMq(int namesrvPort, int brokerPort, File storeDir) {
        this.namesrvPort = namesrvPort;
        this.brokerPort = brokerPort;
        this.storeDir = storeDir;
    }

    /** Starts a name server and a broker on free ports with a new temporary store. */
    public static LocalRocketMq startOnFreePorts() throws Exception {
        LocalRocketMq mq = new LocalRocketMq(freePort(0, 0), freePort(2, 1),
            Files.createTempDirectory("rocketmq-store").toFile());
        mq.start();
        return mq;
    }

    public void start() throws Exception {
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(namesrvPort);
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(new File(storeDir, "namesrv/kvConfig.json").getPath());
        namesrvConfig.setConfigStorePath(new File(storeDir, "namesrv/namesrv.properties").getPath());
        namesrv = new NamesrvController(namesrvConfig, namesrvNetty);
        if (!namesrv.initialize()) {
            throw new IllegalStateException("name server did not initialize");
        }
        namesrv.start();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerClusterName(CLUSTER);
        brokerConfig.setBrokerName(BROKER_NAME);
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setBrokerIP2("127.0.0.1");
        brokerConfig.setNamesrvAddr(getNamesrvAddr());
        brokerConfig.setAutoCreateTopicEnable(true);
        brokerConfig.setAutoCreateSubscriptionGroup(true);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(brokerPort);
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(new File(storeDir, "store").getPath());
        storeConfig.setStorePathCommitLog(new File(storeDir, "store/commitlog").getPath());
        storeConfig.setHaListenPort(brokerPort + 1);
        storeConfig.setMessageDelayLevel(DELAY_LEVELS);
        // Each commit-log file is 64 MiB here, while RocketMQ's MessageStoreConfig defaults to 1
        // GiB, so each mapped commit-log file takes a sixteenth of the default's size.
        storeConfig.setMappedFileSizeCommitLog(64 * 1024 * 1024);
        // Each consume-queue file holds 30000 entries of 20 bytes here, a tenth of the 300000
        // entries per file that RocketMQ's MessageStoreConfig uses by default.
        storeConfig.setMappedFileSizeConsumeQueue(30000 * 20);
        broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        if (!broker.initialize()) {
            throw new IllegalStateException("broker did not initialize");
        }
        broker.start();
        extensionExecutor = Executors.newFixedThreadPool(2);
        extensions = BrokerExtensionProcessor.register(broker, extensionExecutor);
    }

    public String getNamesrvAddr() {
        return "127.0.0.1:" + namesrvPort;
    }

    public String getBrokerAddr() {
        return "127.0.0.1:" + brokerPort;
    }

    public NamesrvController getNamesrvController() {
        return namesrv;
    }

    public BrokerController getBrokerController() {
        return broker;
    }

    public BrokerExtensionProcessor getExtensions() {
        return extensions;
    }

    /** Creates the topic on the broker and waits until the name server serves its route. */
    public void createTopic(String topic, int queueNums) throws InterruptedException {
        TopicConfig config = new TopicConfig(topic, queueNums, queueNums, 6);
        broker.getTopicConfigManager().updateTopicConfig(config);
        broker.registerBrokerAll(false, false, true);
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            TopicRouteData route = namesrv.getRouteInfoManager().pickupTopicRouteData(topic);
            if (route != null && !route.getQueueDatas().isEmpty()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no route for topic " + topic);
    }

    /** Every message the broker stores for the topic, read from its store, queue by queue, once every write has reached its queue. */
    public List<MessageExt> storedMessages(String topic) {
        while (broker.getMessageStore().dispatchBehindBytes() > 0) {
            Thread.yield();
        }
        List<MessageExt> out = new ArrayList<MessageExt>();
        TopicConfig config = broker.getTopicConfigManager().selectTopicConfig(topic);
        for (int q = 0; config != null && q < config.getWriteQueueNums(); q++) {
            GetMessageResult result = broker.getMessageStore().getMessage("local-rocketmq", topic, q, 0, 1000, null);
            if (result != null && result.getMessageBufferList() != null) {
                for (ByteBuffer buffer : result.getMessageBufferList()) {
                    out.add(MessageDecoder.decode(buffer));
                }
                result.release();
            }
        }
        return out;
    }

    /** Stops the broker and the name server and deletes the store. */
    public void stop() {
        if (broker != null) {
            broker.shutdown();
            extensionExecutor.shutdown();
        }
        if (namesrv != null) {
            namesrv.shutdown();
        }
        deleteRecursively(storeDir);
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** A port p such that p - below .. p + above are all free. */
    static int freePort(int below, int above) {
        for (int attempt = 0; attempt < 200; attempt++) {
            int port = ThreadLocalRandom.current().nextInt(20000, 40000);
            boolean free = true;
            for (int p = port - below; p <= port + above && free; p++) {
                try (ServerSocket socket = new ServerSocket()) {
                    socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), p));
                    socket.close();
                } catch (IOException e) {
                    free = false;
                }
            }
            if (free) {
                return port;
            }
        }
        throw new IllegalStateException("no free port");
    }

    public static void main(String[] args) throws Exception {
        int namesrvPort = args.length > 0 ? Integer.parseInt(args[0]) : 9876;
        int brokerPort = args.length > 1 ? Integer.parseInt(args[1]) : 10911;
        File storeDir = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("rocketmq-store").toFile();
        final LocalRocketMq mq = new LocalRocketMq(namesrvPort, brokerPort, storeDir);
        mq.start();
        Runtime.getRuntime().addShutdownHook(new Thread(mq::stop));
        System.out.println("name server " + mq.getNamesrvAddr() + ", broker " + mq.getBrokerAddr()
            + ", store " + storeDir);
        Thread.currentThread().join();
    }
}
