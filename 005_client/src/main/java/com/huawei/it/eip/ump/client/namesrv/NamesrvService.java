/*
 * Queries a name server at a caller-given address over a RocketMQ Netty remoting client, fetching
 * either the connector list or the file-service URL. The constructor builds the remoting client,
 * but start must run before either fetch. Each fetch sends one synchronous request tagged with the
 * client IP, using UmpConstants.TIMEOUT_MILLIS as its timeout. Any failure is wrapped in an
 * UmpException that names the address. shutdown stops the remoting client at most once, guarded by
 * the closed flag.
 */
package com.huawei.it.eip.ump.client.namesrv;

import com.huawei.it.eip.ump.client.admin.UmpAdmin;
import com.huawei.it.eip.ump.client.config.ClientConfig;
import com.huawei.it.eip.ump.common.constant.UmpConstants;
import com.huawei.it.eip.ump.common.exception.UmpException;
import com.huawei.it.eip.ump.common.protocol.body.ConnectorInfo;
import com.huawei.it.eip.ump.common.protocol.body.ConnectorInfoWrapper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.rocketmq.common.protocol.header.namesrv.GetKVConfigRequestHeader;
import org.apache.rocketmq.common.protocol.header.namesrv.GetKVConfigResponseHeader;
import org.apache.rocketmq.remoting.RemotingClient;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyRemotingClient;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;

public class NamesrvService implements UmpAdmin {

    private ClientConfig clientConfig;
    /**
     * Built with a default NettyClientConfig and a null channel event listener, so no connection
     * events are reported back to this class.
     */
    private RemotingClient remotingClient = null;
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Namespace and key used by the key-value lookup in fetchFileServiceUrl.
     */
    public static final String NS_FTS = "fts";
    public static final String KEY_FTS_URL = "fileServiceUrl";

    public NamesrvService(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;

        NettyClientConfig conf = new NettyClientConfig();

        remotingClient = new NettyRemotingClient(conf, null);
    }

    public void start() {
        remotingClient.start();
        // The flag is set only after remotingClient.start returns, so isStarted stays false if
        // start throws.
        started.set(true);
    }

    /**
     * Returns an empty immutable list when the response code is non-zero or the body is null, and
     * a decoded list only on code 0 with a body.
     */
    public List<ConnectorInfo> fetchConnectorUrl(String umpNamesrvUrl) throws UmpException {
        List<ConnectorInfo> connectorInfoList = Collections.emptyList();

        try {
            RemotingCommand request = RemotingCommand.createRequestCommand(11, null);
            request.addExtField("client_ip_address", clientConfig.getClientIp());

            RemotingCommand response = this.remotingClient.invokeSync(umpNamesrvUrl, request, UmpConstants.TIMEOUT_MILLIS);
            if (0 == response.getCode()) {
                byte[] body = response.getBody();
                if (null != body) {
                    ConnectorInfoWrapper connectorInfoWrapper = ConnectorInfoWrapper.decode(body, ConnectorInfoWrapper.class);

                    connectorInfoList = connectorInfoWrapper.getConnectorInfoList();
                }
            }

            return connectorInfoList;
        } catch (Exception e) {
            // Timeouts, connection errors and decode errors all arrive here and keep their
            // original cause.
            throw new UmpException(String.format("fetchConnectorUrl from umpNamesrvUrl=%s encounter exception.", umpNamesrvUrl), e);
        }
    }

    /**
     * Returns null unless the reply has code 0 and a decodable custom header.
     */
    public String fetchFileServiceUrl(String umpNamesrvUrl) throws UmpException {
        String fileServiceUrl = null;

        try {

            GetKVConfigRequestHeader customHeader = new GetKVConfigRequestHeader();

            customHeader.setNamespace(NS_FTS);
            customHeader.setKey(KEY_FTS_URL);

            RemotingCommand request = RemotingCommand.createRequestCommand(7, customHeader);
            request.addExtField("client_ip_address", clientConfig.getClientIp());

            RemotingCommand response = this.remotingClient.invokeSync(umpNamesrvUrl, request, UmpConstants.TIMEOUT_MILLIS);
            if (0 == response.getCode()) {
                // The URL comes from the response's custom header value, not from its body.
                GetKVConfigResponseHeader responseHeader = (GetKVConfigResponseHeader) response.decodeCommandCustomHeader(GetKVConfigResponseHeader.class);
                if (null != responseHeader) {
                    fileServiceUrl = responseHeader.getValue();
                }
            }

            return fileServiceUrl;
        } catch (Exception e) {
            throw new UmpException(String.format("fetchFileServiceUrl from umpNamesrvUrl=%s encounter exception.", umpNamesrvUrl), e);
        }
    }

    @Override
    public boolean isStarted() {
        return started.get();
    }

    @Override
    public boolean isClosed() {
        return closed.get();
    }

    public void shutdown() {
        // compareAndSet makes concurrent or repeated calls shut the remoting client down only
        // once; started is never reset.
        if (closed.compareAndSet(false, true)) {
            this.remotingClient.shutdown();
        }
    }
}
