/*
 * Builds a throwaway RocketMQ setup under a fresh temp directory: it picks free loopback ports by
 * binding port 0, starts the name server in this JVM, writes broker and proxy config files that
 * point at it, and boots the proxy in local mode. Each topic argument is then created with four
 * read and four write queues and retried every 200 ms until its route lists queues; an error after
 * 30 s is rethrown.
 */
package stubs.rocketmq5;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.proxy.ProxyStartup;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.remoting.protocol.route.TopicRouteData;
import org.apache.rocketmq.tools.admin.DefaultMQAdminExt;

/**
 * Starts a real RocketMQ 5.3.3 server for this project's runs and tests: a name server and a proxy
 * in local mode (the proxy runs the broker in its own process), with the given topics created.
 * It must run in a JVM of its own, apart from RocketMQ 4.9.7 and the 5.x gRPC client.
 *
 * <p>{@code main proxyPort topic...}: the gRPC endpoint is 127.0.0.1:proxyPort; "ready" is printed
 * once the topics are served.
 */
public class LocalRocketMq5 {

    public static void main(String[] args) throws Exception {
        int proxyPort = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        File home = Files.createTempDirectory("rocketmq5").toFile();
        int namesrvPort = freePort();
        int brokerPort = freePort();
        String namesrvAddr = "127.0.0.1:" + namesrvPort;

        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(namesrvPort);
        NamesrvConfig namesrvConfig = new NamesrvConfig();
        namesrvConfig.setKvConfigPath(new File(home, "namesrv/kvConfig.json").getPath());
        namesrvConfig.setConfigStorePath(new File(home, "namesrv/namesrv.properties").getPath());
        NamesrvController namesrv = new NamesrvController(namesrvConfig, namesrvNetty, new NettyClientConfig());
        if (!namesrv.initialize()) {
            throw new IllegalStateException("name server did not initialize");
        }
        namesrv.start();

        File brokerConf = new File(home, "broker.conf");
        write(brokerConf, "brokerClusterName=DefaultCluster\nbrokerName=broker-a\nbrokerId=0\n"
            + "namesrvAddr=" + namesrvAddr + "\nlistenPort=" + brokerPort + "\nbrokerIP1=127.0.0.1\n"
            + "storePathRootDir=" + new File(home, "store").getPath() + "\n"
            + "storePathCommitLog=" + new File(home, "store/commitlog").getPath() + "\n"
            + "autoCreateTopicEnable=true\nautoCreateSubscriptionGroup=true\n");
        File proxyConf = new File(home, "rmq-proxy.json");
        write(proxyConf, "{\"rocketMQClusterName\":\"DefaultCluster\",\"namesrvAddr\":\"" + namesrvAddr
            + "\",\"grpcServerPort\":" + proxyPort + ",\"remotingListenPort\":" + freePort() + "}");
        System.setProperty("RMQ_PROXY_HOME", home.getPath());
        System.setProperty("rocketmq.home.dir", home.getPath());
        ProxyStartup.main(new String[] {"-pm", "local", "-pc", proxyConf.getPath(), "-bc", brokerConf.getPath()});

        DefaultMQAdminExt admin = new DefaultMQAdminExt();
        admin.setNamesrvAddr(namesrvAddr);
        admin.start();
        for (int i = 1; i < args.length; i++) {
            createTopic(admin, "127.0.0.1:" + brokerPort, args[i]);
        }
        admin.shutdown();
        System.out.println("ready 127.0.0.1:" + proxyPort);
        Thread.currentThread().join();
    }

    private static void createTopic(DefaultMQAdminExt admin, String brokerAddr, String topic) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                admin.createAndUpdateTopicConfig(brokerAddr, new TopicConfig(topic, 4, 4));
                TopicRouteData route = admin.examineTopicRouteInfo(topic);
                if (route != null && !route.getQueueDatas().isEmpty()) {
                    return;
                }
            } catch (Exception e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
            Thread.sleep(200);
        }
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket()) {
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            return socket.getLocalPort();
        }
    }
}
