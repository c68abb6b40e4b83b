/*
 * One four-thread pool runs the login processors, the name-service processor and the HTTP file
 * handler, and all of them check against the app secrets that start puts in memory. Uploaded
 * bodies are kept in an in-memory map under a random 32-hex-digit id. main starts mq before
 * calling start. stop shuts down this name server, the file service and the pool, but not mq.
 */
package stubs.ump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.netty.channel.ChannelHandlerContext;
import org.apache.rocketmq.common.protocol.ResponseCode;
import org.apache.rocketmq.common.protocol.header.namesrv.GetKVConfigResponseHeader;
import org.apache.rocketmq.remoting.netty.NettyRemotingServer;
import org.apache.rocketmq.remoting.netty.NettyRequestProcessor;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import stubs.rocketmq.LocalRocketMq;

/**
 * Stands in for the servers the 005 messaging client talks to besides RocketMQ itself: its name
 * server (request 11 answers the connector list, request 7 the file-service URL), the connector's
 * login (requests 18 and 19, served on the local RocketMQ name server, so that the connector
 * address is the name-server address; app id and secret are checked against the ones configured
 * here), and an HTTP file service for large message bodies (upload with appid, token and
 * content-hash headers answers a file id; download by id).
 *
 * <p>Start with the local broker: {@code main [appId [appSecret]]} (demoApp / demoSecret); the
 * RocketMQ name server listens on 9876, the broker on 10911, this name server on 9877.
 */
public class UmpServers {
    public static final int FETCH_CONNECTORS = 11;
    public static final int FETCH_KV_CONFIG = 7;
    public static final int CONSUMER_LOGIN = 18;
    public static final int PRODUCER_LOGIN = 19;

    private final Map<String, String> apps = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private NettyRemotingServer nameServer;
    private HttpServer fileService;
    private String connectorUrl;

    /**
     * Starts the name server (on nameServerPort, 0 for a free one) and the file service (on a free
     * port) and adds the login to mq's name server.
     */
    public static UmpServers start(LocalRocketMq mq, String appId, String appSecret, int nameServerPort)
        throws IOException {
        UmpServers servers = new UmpServers();
        servers.apps.put(appId, appSecret);
        servers.connectorUrl = mq.getNamesrvAddr();
        NettyRequestProcessor login = servers.new Login();
        mq.getNamesrvController().getRemotingServer().registerProcessor(CONSUMER_LOGIN, login, servers.executor);
        mq.getNamesrvController().getRemotingServer().registerProcessor(PRODUCER_LOGIN, login, servers.executor);

        servers.fileService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servers.fileService.createContext("/files", servers::serveFile);
        servers.fileService.setExecutor(servers.executor);
        servers.fileService.start();

        NettyServerConfig config = new NettyServerConfig();
        config.setListenPort(nameServerPort);
        servers.nameServer = new NettyRemotingServer(config);
        servers.nameServer.registerProcessor(FETCH_CONNECTORS, servers.new NameService(), servers.executor);
        servers.nameServer.registerProcessor(FETCH_KV_CONFIG, servers.new NameService(), servers.executor);
        servers.nameServer.start();
        return servers;
    }

    public String getUmpNamesrvUrl() {
        return "127.0.0.1:" + nameServer.localListenPort();
    }

    public String getFileServiceUrl() {
        return "http://127.0.0.1:" + fileService.getAddress().getPort() + "/files";
    }

    public Map<String, byte[]> getFiles() {
        return files;
    }

    public void stop() {
        nameServer.shutdown();
        fileService.stop(0);
        executor.shutdown();
    }

    private class NameService implements NettyRequestProcessor {
        @Override
        public RemotingCommand processRequest(ChannelHandlerContext ctx, RemotingCommand request) {
            if (request.getCode() == FETCH_CONNECTORS) {
                RemotingCommand response = RemotingCommand.createResponseCommand(ResponseCode.SUCCESS, null);
                List<Map<String, Object>> connectors = new ArrayList<Map<String, Object>>();
                Map<String, Object> connector = new HashMap<String, Object>();
                connector.put("connectorUrl", connectorUrl);
                connector.put("sendMessageCount", 0L);
                connectors.add(connector);
                Map<String, Object> body = new HashMap<String, Object>();
                body.put("connectorInfoList", connectors);
                response.setBody(JSON.toJSONBytes(body));
                return response;
            }
            Map<String, String> fields = request.getExtFields();
            if (!"fts".equals(fields.get("namespace")) || !"fileServiceUrl".equals(fields.get("key"))) {
                return RemotingCommand.createResponseCommand(ResponseCode.QUERY_NOT_FOUND, "no such config");
            }
            RemotingCommand response = RemotingCommand.createResponseCommand(GetKVConfigResponseHeader.class);
            ((GetKVConfigResponseHeader) response.readCustomHeader()).setValue(getFileServiceUrl());
            response.setCode(ResponseCode.SUCCESS);
            return response;
        }

        @Override
        public boolean rejectRequest() {
            return false;
        }
    }

    private class Login implements NettyRequestProcessor {
        @Override
        public RemotingCommand processRequest(ChannelHandlerContext ctx, RemotingCommand request) {
            String appId = request.getExtFields() == null ? null : request.getExtFields().get("appId");
            String secret = request.getBody() == null ? null
                : new String(Base64.getMimeDecoder().decode(request.getBody()), StandardCharsets.UTF_8);
            if (appId == null || secret == null || !secret.equals(apps.get(appId))) {
                return RemotingCommand.createResponseCommand(ResponseCode.NO_PERMISSION,
                    "login refused for appId " + appId);
            }
            return RemotingCommand.createResponseCommand(ResponseCode.SUCCESS, null);
        }

        @Override
        public boolean rejectRequest() {
            return false;
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        try {
            String appId = exchange.getRequestHeaders().getFirst("appid");
            String token = exchange.getRequestHeaders().getFirst("token");
            if (appId == null || token == null || !token.equals(apps.get(appId))) {
                reply(exchange, 401, "unknown appid or token".getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                byte[] content = readAll(exchange.getRequestBody());
                String hash = sha256(content);
                String query = exchange.getRequestURI().getQuery();
                if (!hash.equals(exchange.getRequestHeaders().getFirst("content-hash"))
                    || query == null || !query.equals("hash=" + hash)) {
                    reply(exchange, 400, "content-hash does not match the content".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String fileId = UUID.randomUUID().toString().replace("-", "");
                files.put(fileId, content);
                reply(exchange, 200, (fileId + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                String path = exchange.getRequestURI().getPath();
                byte[] content = files.get(path.substring(path.lastIndexOf('/') + 1));
                if (content == null) {
                    reply(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, content);
                }
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void main(String[] args) throws Exception {
        String appId = args.length > 0 ? args[0] : "demoApp";
        String appSecret = args.length > 1 ? args[1] : "demoSecret";
        LocalRocketMq mq = new LocalRocketMq(9876, 10911,
            java.nio.file.Files.createTempDirectory("rocketmq-store").toFile());
        mq.start();
        UmpServers servers = start(mq, appId, appSecret, 9877);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            servers.stop();
            mq.stop();
        }));
        System.out.println("RocketMQ name server and connector " + mq.getNamesrvAddr() + ", UMP name server "
            + servers.getUmpNamesrvUrl() + ", file service " + servers.getFileServiceUrl() + ", app " + appId);
        Thread.currentThread().join();
    }
}
