/*
 * Base client that subclasses extend to become a concrete producer or consumer, layered on
 * RocketMQ remoting. start validates config, starts name-server discovery, lets the subclass build
 * its transport via startClient, then stops discovery in all cases; shutdown runs the subclass
 * teardown once. Connector and file-service addresses come from the name servers in the
 * semicolon-separated umpNamesrvUrls, and the connector list is cached in connectorUrl. login
 * sends an authentication request over remotingClient, so that field must be set first.
 * toMqMessage and toUmpMessage map messages to and from the RocketMQ form, adding or stripping
 * property keys.
 */
package com.huawei.it.eip.ump.client;

import com.huawei.it.eip.ump.client.config.ClientConfig;
import com.huawei.it.eip.ump.client.namesrv.NamesrvService;
import com.huawei.it.eip.ump.common.constant.UmpConstants;
import com.huawei.it.eip.ump.common.exception.UmpException;
import com.huawei.it.eip.ump.common.message.UmpRequestHeader;
import com.huawei.it.eip.ump.common.protocol.body.ConnectorInfo;
import com.huawei.it.eip.ump.common.security.Coder;
import com.huawei.it.eip.ump.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageAccessor;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.remoting.RemotingClient;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象的客户端基类，屏蔽网络地址发现逻辑和客户端生命周期逻辑。<br>
 * 实际产品 API 对应的实现如生产者或消费者可继承本类来重用这些逻辑。
 */
public abstract class AbstractClient extends ClientConfig {
    /** 日志相关 */
    protected static final Logger logger = LoggerFactory.getLogger("UmpClient");
    /**
     * Guards start so the startup sequence runs only once; it is reset to false if startup throws,
     * so start may then be retried.
     */
    protected AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Request code that login puts on its authentication command.
     */
    protected int clientLoginCode = 18;
    /**
     * Label used in the login header and in exception and log text.
     */
    protected String clientName = "consumer";
    /**
     * Semicolon-joined connector addresses, cached by fetchConnectorUrl; it stays null until a
     * fetch succeeds.
     */
    protected String connectorUrl = null;

    // 服务发现模块
    protected RemotingClient remotingClient;
    /**
     * Built in the constructor, so it is non-null before start or shutdown use it.
     */
    protected NamesrvService namesrvService;
    /** 标记关闭状态 */
    protected final AtomicBoolean closed = new AtomicBoolean(false);

    /** 标记是否存在其他生产者 */
    public static final Map<String, Boolean> clientInstanceMap = new HashMap<String, Boolean>();

    /** 消息大小 */
    protected int maxMessageSize = 1024 * 1024 * 2;
    /** 消息压缩临界值 */
    protected int compressSize = 4096;
    /** 消息发送超时时间 */
    protected int sendMsgTimeout = 12000;

    /**
     * Set to true by start once startClient returns without an exception; login itself does not
     * change it.
     */
    private AtomicBoolean loggedIn = new AtomicBoolean(false);

    // /////////////////////////////
    // SSL
    // /////////////////////////////
    /** TLS 是否禁用客户端检查 */
    protected boolean tlsTestModeEnable = false;
    /** 是否启用 SSL 服务器端认证 */
    protected boolean tlsClientAuthServer = false;

    /** 信任证书 */
    protected String tlsClientTrustCertPath = null;
    /** 客户端私钥 */
    protected String tlsClientKeyPath = null;
    /** 客户端私钥密码 */
    protected String tlsClientKeyPassword = null;
    /** 客户端证书 */
    protected String tlsClientCertPath = null;

    /**
     * Hands this instance to NamesrvService, so discovery reads the umpNamesrvUrls and credentials
     * configured on this client.
     */
    public AbstractClient() {
        namesrvService = new NamesrvService(this);
    }

    /**
     * Stores the transport before logging in, because login calls remotingClient.invokeSync and
     * needs the field set.
     */
    public void authenticateClient(RemotingClient remotingClient) throws MQClientException {
        this.remotingClient = remotingClient;
        authenticateClient();
    }

    /**
     * 登录认证，带集成服务端验证
     * @throws MQClientException 发送错误
     */
    public void authenticateClient() throws MQClientException {
        // Delegates directly to login, which throws if the server returns a non-zero code.
        login();
    }

    // //////////////////////////////////////
    // 连接器发现
    // //////////////////////////////////////
    /**
     * 遍历所有umpNamesrv服务器，返回第一个非空的连接器列表，按发送消息数从小到大排列。
     * @return 有效的连接器
     * @throws MQClientException 异常信息
     */
    protected List<String> fetchConnector() throws MQClientException {
        // The empty list stays as the result if every name server fails or returns nothing, which
        // triggers the exception below.
        List<ConnectorInfo> connectorInfoList = Collections.emptyList();
        // Tries name servers in configured order; for "a;b", if a throws UmpException and b
        // returns connectors, b's list is used.
        for (String umpNamesrvUrl : getUmpNamesrvUrls().split(";")) {
            try {
                connectorInfoList = namesrvService.fetchConnectorUrl(umpNamesrvUrl);
                // An empty reply is not final: the loop continues to the next name server.
                if (CommonUtils.isEmpty(connectorInfoList)) {
                    continue;
                }
                break;
            } catch (UmpException e) {
                // Only UmpException is caught here, so other exception types propagate out of the
                // loop at once.
                logger.warn("initial connector encounter inactive umpNamesrv: {}", umpNamesrvUrl, e);
            }
        }
        if (CommonUtils.isEmpty(connectorInfoList)) {
            throw new MQClientException(-1, String.format("cannot fetch any active connector from umpNamesrvUrls=%s",
                    getUmpNamesrvUrls()));
        }
        // Sorts in place with the overridable comparator, so by default the least-loaded connector
        // comes first.
        Collections.sort(connectorInfoList, getConnectorInfoComparator());
        return getConnectorUrls(connectorInfoList);
    }

    /**
     * 提取ConnectorUrl
     * @param connectorInfoList connectorInfoList
     * @return List
     */
    protected List<String> getConnectorUrls(List<ConnectorInfo> connectorInfoList) {
        // Keeps the sorted order, so the first URL is the preferred connector.
        List<String> connectorUrlList = new ArrayList<String>();
        for (ConnectorInfo connectorInfo : connectorInfoList) {
            connectorUrlList.add(connectorInfo.getConnectorUrl());
        }
        return connectorUrlList;
    }

    /**
     * 初始化 connectorUrl
     */
    protected void fetchConnectorUrl() {
        try {
            List<String> connectorUrlList = fetchConnector();
            // Joins with ";" and no trailing separator; for example ["x","y"] becomes "x;y".
            StringBuilder sb = new StringBuilder();
            for (String url : connectorUrlList) {
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(url);
            }
            connectorUrl = sb.toString();
        } catch (Exception e) {
            // Failures are only logged, leaving connectorUrl unchanged; if it was null, the next
            // getConnectorUrl call fetches again.
            logger.error("FetchConnectorUrl exception", e);
        }
    }

    protected String getConnectorUrl() {
        // Lazy fetch: the result can still be null if the fetch failed.
        if (connectorUrl == null) {
            fetchConnectorUrl();
        }
        return connectorUrl;
    }

    /**
     * 初始化FileService
     */
    protected void fetchFileServiceUrl() {
        // Uses the first name server that answers without UmpException; a null answer from that
        // server ends the search without changing the file-service URL.
        for (String umpNamesrvUrl : getUmpNamesrvUrls().split(";")) {
            try {
                String ftsUrl = namesrvService.fetchFileServiceUrl(umpNamesrvUrl);
                if (ftsUrl == null) {
                    return;
                }
                setFileServiceUrl(ftsUrl);
                return;
            } catch (UmpException e) {
                logger.warn("fetchFileServiceUrl from umpNamesrv encounter inactive umpNamesrv warn {}", e);
            }
        }
    }

    // //////////////////////////////////////
    // 启动逻辑
    // //////////////////////////////////////

    /**
     * 启动逻辑
     * @throws UmpException
     *             启动过程出现异常
     */
    public void start() throws UmpException {
        // Validation runs before the started flag is touched, so a config error leaves the client
        // startable.
        checkConfig();
        try {
            // compareAndSet makes a second start call a no-op while the first succeeded.
            if (started.compareAndSet(false, true)) {
                // 初始化服务发现
                namesrvService.start();
                // 初始化通信层客户端 RemotingClient
                startClient();
                // Reached only after startClient returns without throwing.
                loggedIn.set(true);
            }
        } catch (Exception e) {
            // On failure the subclass teardown and any transport are shut down, then the flag is
            // cleared so start can be retried.
            shutdownClient();
            if (remotingClient != null) {
                remotingClient.shutdown();
            }
            started.set(false);
            throw new UmpException(String.format("Failed to start %s with settings", clientName), e);
        } finally {
            // Discovery is stopped after every start attempt, whether it succeeded or not.
            if (namesrvService != null) {
                // 无论启动成功与否都关闭服务发现
                namesrvService.shutdown();
            }
        }
    }

    /**
     * 子类实现关闭逻辑
     */
    protected abstract void shutdownClient();

    /**
     * 设置通信层客户端的 TLS 系统属性
     * @throws MQClientException 客户端异常
     */
    protected void startClient() throws MQClientException {
        // 设置SSL信息
        if (isEncryptTransport() && !CommonUtils.isEmpty(tlsClientTrustCertPath)) {
            // A trust certificate combined with encrypted transport turns on server
            // authentication, overriding the configured flag.
            tlsClientAuthServer = true;
            // These are JVM-wide system properties, so every client in the process shares the last
            // values written.
            System.setProperty("tls.client.trustCertPath", tlsClientTrustCertPath);
        }
        // The two flags are always written, while the three paths below are set only when
        // non-null, so earlier values stay otherwise.
        System.setProperty("tls.test.mode.enable", String.valueOf(tlsTestModeEnable));
        System.setProperty("tls.client.authServer", String.valueOf(tlsClientAuthServer));
        if (tlsClientCertPath != null) {
            System.setProperty("tls.client.certPath", tlsClientCertPath);
        }
        if (tlsClientKeyPath != null) {
            System.setProperty("tls.client.keyPath", tlsClientKeyPath);
        }
        if (tlsClientKeyPassword != null) {
            System.setProperty("tls.client.keyPassword", tlsClientKeyPassword);
        }
    }

    /**
     * 登录到服务端进行认证
     * @throws MQClientException 异常信息
     */
    protected void login() throws MQClientException {
        // The header identifies the app, topic, tags and caller IP; a fresh UUID serves as the
        // message id of this login request.
        UmpRequestHeader header = new UmpRequestHeader();
        header.setAppId(getAppId());
        header.setTopic(getTopic());
        header.setTags(getTags());
        header.setClientIp(getClientIp());
        header.setMessageId(CommonUtils.generateUuid());
        header.setClientName(clientName);

        RemotingCommand response = null;
        try {
            RemotingCommand request = RemotingCommand.createRequestCommand(clientLoginCode, header);
            // The secret travels as the Base64 of its UTF-8 bytes, and that text is again UTF-8
            // encoded as the request body.
            String appSecret = Coder.encryptBASE64(getAppSecret().getBytes("UTF-8"));
            request.setBody(appSecret.getBytes("UTF-8"));
            // A null address leaves the choice of target to the remoting client; the call blocks
            // up to UmpConstants.TIMEOUT_MILLIS.
            response = remotingClient.invokeSync(null, request, UmpConstants.TIMEOUT_MILLIS);
        } catch (Exception e) {
            // Any encoding, transport or timeout error is wrapped with the client name and appId.
            throw new MQClientException(String.format("%s login encounter exception with appId: %s", clientName,
                    getAppId()), e);
        }
        // Code 0 means success; otherwise the server remark, or "error code: N" when it is absent,
        // becomes the exception message.
        if (0 != response.getCode()) {
            String remark = response.getRemark();
            if (remark == null) {
                remark = "error code: " + response.getCode();
            }
            throw new MQClientException(response.getCode(), remark);
        }
        logger.info("authenticate successfully, connectorUrls: {}", remotingClient.getNameServerAddressList());
    }

    // //////////////////////////////////////
    // 销毁逻辑
    // //////////////////////////////////////
    /**
     * 关闭客户端，释放连接资源和任务
     * @throws UmpException 关闭异常
     */
    public void shutdown() throws UmpException {
        try {
            // The closed flag makes repeated shutdown calls do nothing after the first, even if
            // that first one threw.
            if (closed.compareAndSet(false, true)) {
                // 关闭底层实现
                shutdownClient();
                // 关闭服务发现
                namesrvService.shutdown();
            }
        } catch (Exception e) {
            // Any error from the subclass or discovery shutdown is wrapped, and closed stays true.
            throw new UmpException("shutdown " + clientName + " encounter exception.", e);
        }
    }

    public boolean isStarted() {
        return started.get();
    }

    public boolean isClosed() {
        return closed.get();
    }

    /**
     * UmpMessage 转 MqMessage
     * @param umpMessage 数据源
     * @return 目标数据
     * @throws UmpException 转换异常
     */
    protected org.apache.rocketmq.common.message.Message toMqMessage(com.huawei.it.eip.ump.common.message.Message umpMessage)
        throws UmpException {
        org.apache.rocketmq.common.message.Message message = new org.apache.rocketmq.common.message.Message();
        // Every conversion assigns a new UUID, overwriting any id already on the source message.
        umpMessage.setMessageId(CommonUtils.generateUuid());
        Map<String, String> properties = null;

        if (!CommonUtils.isEmpty(umpMessage.getProperties())) {
            // Source properties are copied, then the system keys below are added, which replace
            // user entries with the same names.
            properties = CommonUtils.mapCoppy(umpMessage.getProperties());
        } else {
            properties = new HashMap<String, String>();
        }

        // app_id, client_ip_address and message_id are always set; the four optional keys are
        // written only when non-empty.
        properties.put("app_id", getAppId());
        properties.put("client_ip_address", getClientIp());
        properties.put("message_id", umpMessage.getMessageId());
        if (!CommonUtils.isEmpty(umpMessage.getBusinessId())) {
            properties.put("business_id", umpMessage.getBusinessId());
        }
        if (!CommonUtils.isEmpty(umpMessage.getDestinationDc())) {
            properties.put("sys_destination_dc", umpMessage.getDestinationDc());
        }
        if (!CommonUtils.isEmpty(umpMessage.getDestinationZone())) {
            properties.put("sys_destination_zone", umpMessage.getDestinationZone());
        }
        if (!CommonUtils.isEmpty(umpMessage.getMessageGroupId())) {
            properties.put("ump_message_group_id", umpMessage.getMessageGroupId());
        }

        MessageAccessor.setProperties(message, properties);

        // The topic comes from the client configuration, not from the message.
        message.setTopic(getTopic());
        message.setFlag(umpMessage.getFlag());
        // Null tags become the empty string.
        message.setTags(umpMessage.getTags() == null ? "" : umpMessage.getTags());
        message.setBody(umpMessage.getBody());
        return message;
    }

    /**
     * MqMessage转UmpMessage
     * @param messageExt 数据源
     * @return 目标数据
     * @throws UmpException 转换异常
     */
    protected com.huawei.it.eip.ump.common.message.Message toUmpMessage(MessageExt messageExt) throws UmpException {
        com.huawei.it.eip.ump.common.message.Message message = new com.huawei.it.eip.ump.common.message.Message();
        // Reserved RocketMQ keys are stripped from a copy of the properties before mapping.
        Map<String, String> map = cleanSysTag(CommonUtils.mapCoppy(messageExt.getProperties()));

        // 私有属性信息扩展
        message.setProperties(map);
        // 原frameHeader消息头
        message.setMessageId(map.remove("message_id"));
        // These remove calls take the values out of the map while setting the matching message
        // fields.
        message.setMessageGroupId(map.remove("ump_message_group_id"));
        message.setBusinessId(map.remove("business_id"));
        message.setTags(messageExt.getTags());
        message.setBornTimestamp(messageExt.getBornTimestamp());
        message.setStoreTimestamp(messageExt.getStoreTimestamp());

        // 解压数据（标志位 2 表示消息体已压缩）
        int umpSysFlag = map.get("ump_message_flag") == null ? 0 : Integer.parseInt(map
                .get("ump_message_flag"));
        try {
            byte[] body = messageExt.getBody();
            if (body != null && (umpSysFlag & 2) == 2) {
                body = CommonUtils.uncompress(body);
            }
            message.setBody(body);
            return message;
        } catch (Exception e) {
            // Decompression failures are rethrown as UmpException, with the cause kept.
            throw new UmpException(e);
        }
    }

    /**
     * 消息去除系统字段
     * @param properties properties
     * @return Map
     */
    private Map<String, String> cleanSysTag(Map<String, String> properties) {
        // Keys removed in place, so the caller's map is modified and returned.
        String[] sysTags = new String[] {"KEYS", "TAGS", "WAIT", "DELAY", "RETRY_TOPIC", "REAL_TOPIC", "REAL_QID",
            "TRAN_MSG", "PGROUP", "MIN_OFFSET", "MAX_OFFSET", "BUYER_ID", "ORIGIN_MESSAGE_ID", "TRANSFER_FLAG",
            "CORRECTION_FLAG", "MQ2_FLAG", "RECONSUME_TIME" };
        for (String sysTag : sysTags) {
            properties.remove(sysTag);
        }
        return properties;
    }

    /**
     * 检测必须配置
     * @throws UmpException 校验异常
     */
    protected void checkConfig() throws UmpException {
        // Checks run in this order, and the first missing value is the one reported.
        if (CommonUtils.isEmpty(getUmpNamesrvUrls())) {
            throw new UmpException("umpNamesrvUrls is required.");
        }
        if (CommonUtils.isEmpty(getTopic())) {
            throw new UmpException("topic is required.");
        }
        if (CommonUtils.isEmpty(getAppId())) {
            throw new UmpException("appId is required.");
        }
        if (CommonUtils.isEmpty(getAppSecret())) {
            throw new UmpException("appSecret is required.");
        }
    }

    /**
     * 排序逻辑，子类可覆盖
     * @return 排序逻辑
     */
    protected Comparator<ConnectorInfo> getConnectorInfoComparator() {
        // Ascending by send count, with null entries or null counts placed last; counts 5, null
        // and 2 sort to 2, 5, null.
        return new Comparator<ConnectorInfo>() {
            @Override
            public int compare(ConnectorInfo c1, ConnectorInfo c2) {
                if (c1 == null || c1.getSendMessageCount() == null) {
                    return 1;
                }
                if (c2 == null || c2.getSendMessageCount() == null) {
                    return -1;
                }
                return c1.getSendMessageCount().compareTo(c2.getSendMessageCount());
            }
        };
    }

    /**
     * Reflects the flag that start sets, not the result of any login call.
     */
    public boolean isLoggedIn() {
        return loggedIn.get();
    }

    // /////////////////////////////
    // SSL
    // /////////////////////////////
    /**
     * 获取信任证书路径
     * @return 信任证书路径
     */
    public String getTlsClientTrustCertPath() {
        // Read by startClient only when encrypted transport is enabled.
        return tlsClientTrustCertPath;
    }

    /**
     * 设置信任证书路径
     * @param tlsClientTrustCertPath 信任证书路径
     */
    public void setTlsClientTrustCertPath(String tlsClientTrustCertPath) {
        this.tlsClientTrustCertPath = tlsClientTrustCertPath;
    }

    /**
     * 获取SSL私钥路径
     * @return SSL私钥路径
     */
    public String getTlsClientKeyPath() {
        return tlsClientKeyPath;
    }

    /**
     * 设置SSL私钥路径
     * @param tlsClientKeyPath SSL私钥路径
     */
    public void setTlsClientKeyPath(String tlsClientKeyPath) {
        this.tlsClientKeyPath = tlsClientKeyPath;
    }

    /**
     * 获取SSL私钥密码
     * @return SSL私钥密码
     */
    public String getTlsClientKeyPassword() {
        return tlsClientKeyPassword;
    }

    /**
     * 设置SSL私钥密码
     * @param tlsClientKeyPassword SSL私钥密码
     */
    public void setTlsClientKeyPassword(String tlsClientKeyPassword) {
        this.tlsClientKeyPassword = tlsClientKeyPassword;
    }

    /**
     * 获取SSL客户端证书
     * @return SSL客户端证书
     */
    public String getTlsClientCertPath() {
        return tlsClientCertPath;
    }

    /**
     * 设置SSL客户端证书
     * @param tlsClientCertPath SSL客户端证书
     */
    public void setTlsClientCertPath(String tlsClientCertPath) {
        // A null value leaves tls.client.certPath unset by startClient.
        this.tlsClientCertPath = tlsClientCertPath;
    }
}
