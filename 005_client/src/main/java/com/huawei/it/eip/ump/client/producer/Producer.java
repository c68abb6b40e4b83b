/*
 * Sends application messages through a RocketMQ DefaultMQProducer after checking each message's
 * body, tags and group id. Before sending, a body larger than maxMessageSize is optionally
 * compressed, uploaded to the file service over HTTP, and replaced by a JSON pointer. startClient
 * runs in a fixed order: base start, file-service URL lookup, producer creation and start, then
 * authentication over the producer's own remoting client. shutdownClient unregisters the group,
 * stops the producer and clears the field, so send refuses to run until the next start. A message
 * with a group id is routed by a hash queue selector.
 */
package com.huawei.it.eip.ump.client.producer;

import com.alibaba.fastjson.JSON;
import com.huawei.it.eip.ump.client.AbstractClient;
import com.huawei.it.eip.ump.client.admin.UmpAdmin;
import com.huawei.it.eip.ump.client.config.ClientConfigMap;
import com.huawei.it.eip.ump.client.http.BodyStorageInfo;
import com.huawei.it.eip.ump.client.http.FsErrorRespException;
import com.huawei.it.eip.ump.client.http.HttpFsClient;
import com.huawei.it.eip.ump.common.exception.UmpException;
import com.huawei.it.eip.ump.common.message.Message;
import com.huawei.it.eip.ump.common.util.CommonUtils;
import com.huawei.it.eip.ump.common.util.DigestUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.client.producer.selector.SelectMessageQueueByHash;
import org.apache.rocketmq.common.UtilAll;

public class Producer extends AbstractClient implements UmpAdmin {

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, the largest body that will be offloaded.
     */
    public static final long LARGE_BODY_MAX_SIZE = 500 * 1024 * 1024L;
    public static final String LARGE_BODY_COMPRESS_TYPE = "zip";

	/**
	 * One to 128 visible ASCII characters with no spaces, so "order-1" matches but "order 1" does
	 * not.
	 */
	private static final Pattern messageGroupIdPattern = Pattern.compile("^\\p{Graph}{1,128}$");



	protected HttpFsClient httpFsClient;
    private DefaultMQProducer defaultMQProducer;

    private SelectMessageQueueByHash selectMessageQueueByHash;
    

	public Producer() {
		super();
        this.clientLoginCode = 19;
        this.clientName = "producer";

        this.httpFsClient = new HttpFsClient();
        this.selectMessageQueueByHash = new SelectMessageQueueByHash();
	}

    /**
     * Returns the same message object, changed in place, or unchanged when the file-service URL is
     * empty, the message or body is null, or the body fits maxMessageSize.
     */
    protected Message processMessageBeforeSend(Message message) throws UmpException {
        if (getFileServiceUrl() == null || getFileServiceUrl().length() == 0) {
            return message;
        }

        if (message != null) {
            byte[] bytes = message.getBody();
            if (bytes != null) {
                int bodySize = bytes.length;

                // For example, with a 4 MiB limit a 10 MiB body is uploaded, while a 600 MiB body
                // is rejected before any upload.
                if (bodySize > this.maxMessageSize) {
                    if (bodySize > LARGE_BODY_MAX_SIZE) {
                        throw new UmpException("Message body too large, more than limit " + LARGE_BODY_MAX_SIZE);
                    }

                    boolean compressed = false;
                    byte[] body = message.getBody();

                    // If compression throws IOException, the raw body is uploaded and compressed
                    // stays false, so no compression property is set.
                    if (this.isCompressLargeBody()) {
                        try {
                            byte[] data = UtilAll.compress(body, 5);
                            if (data != null) {
                                body = data;
                                compressed = true;
                            }
                        } catch (IOException e) {
                            logger.error("compress message body exception", e);
                        }
                    }

                    try {
                        // The hash covers the bytes actually uploaded, compressed or not, and goes
                        // into both the URL and the content-hash header.
                        String sha256 = DigestUtils.sha256AsHex(body);
                        String uploadUrl = this.httpFsClient.buildUploadUrl(this.getFileServiceUrl(), sha256);

                        Map<String, String> headers = new HashMap<>();
                        headers.put(HttpFsClient.HEADER_APPID, this.getAppId());
                        headers.put(HttpFsClient.HEADER_TOKEN, this.getAppSecret());
                        headers.put(HttpFsClient.HEADER_CONTENT_HASH, sha256);

                        String resp = null;

                        // Allows at most three attempts. A socket timeout retries at once, a 400
                        // or 500 file-service error retries after one second, and any other error
                        // throws. Tracing timeout, timeout, 500: retries drops to 2, 1, 0, and the
                        // third failure throws.
                        int retries = 3;
                        while (retries > 0) {
                            retries--;

                            try {
                                resp = this.httpFsClient.upload(uploadUrl, body, headers);
                                break;
                            } catch (Exception e) {
                                if (retries <= 0) {
                                    throw new UmpException("Upload large body httpFsClient exception, " + uploadUrl, e);
                                }

                                if (e instanceof SocketTimeoutException) {
                                    continue;
                                } else if (e instanceof FsErrorRespException) {
                                    FsErrorRespException respException = (FsErrorRespException) e;
                                    if (respException.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST || respException.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                        Thread.sleep(1000);
                                        continue;
                                    }
                                }

                                throw new UmpException("Upload large body httpFsClient exception, " + uploadUrl, e);
                            }
                        }

                        if (resp != null) {
                            message.setBody(buildContentForLargeBody(resp).getBytes("UTF-8"));

                            // bodySize was taken before compression, so this records the original
                            // length.
                            message.setProperty("UmpLargeBodySize", String.valueOf(bodySize));

                            if (compressed) {
                                message.setProperty("UmpLargeBodyCompressed", LARGE_BODY_COMPRESS_TYPE);
                            }

                            return message;
                        } else {
                            throw new UmpException("resp = null");
                        }

                    } catch (Exception e) {
                        // Every failure in the upload block, including the UmpExceptions thrown
                        // above and an interrupted sleep, is wrapped again with this message.
                        throw new UmpException("Failed to upload large message body", e);
                    }

                }
            }
        }

        return message;
    }

    protected String buildContentForLargeBody(String fileServiceResponse) {
        // The trimmed response text is taken as the file id and also used to build the download
        // URL.
        String fileid = fileServiceResponse.trim();

        BodyStorageInfo bs = new BodyStorageInfo();
        bs.setFileid(fileid);
        bs.setUrl(this.httpFsClient.buildDownloadUrl(this.getFileServiceUrl(), fileid));
        bs.setRemark("Original body is stored in File Service.");

        return JSON.toJSONString(bs);
    }

    @Deprecated
    public SendResult send(Message message, Object hashObject) throws UmpException {
        if (hashObject != null) {
			message.setMessageGroupId(String.valueOf(hashObject));
        }
        
        return send(message);
    }

    public SendResult send(Message message) throws UmpException {
        // Checks run in this order, so an empty body is reported even on a producer that has not
        // started.
        if ((message.getBody() == null) || (message.getBody().length == 0)) {
            throw new UmpException("Message body is required.");
        }

        if (!CommonUtils.verifyTags(this.getTags(), message.getTags())) {
            String errorMessage = String.format("Message tag[%s] must be contained in producer's tags[%s].", message.getTags(), this.getTags());
            throw new UmpException(errorMessage);
        }

        if (!verifyMessageGroupId(message.getMessageGroupId())) {
            throw new UmpException("messageGroupId should contains printable characters only (but no space), and max length is 128.");
        }

        if (this.defaultMQProducer == null) {
            throw new UmpException("Producer is not started.");
        }

        // The return value is ignored because the message is changed in place.
        processMessageBeforeSend(message);

        try {
            org.apache.rocketmq.client.producer.SendResult result = null;
            // Without a group id the producer chooses the queue itself; with one, the hash
            // selector sends equal ids to the same queue.
            if (CommonUtils.isEmpty(message.getMessageGroupId())) {
            	result = this.defaultMQProducer.send(toMqMessage(message), this.sendMsgTimeout);
            } else {
            	result = this.defaultMQProducer.send(
            			toMqMessage(message), this.selectMessageQueueByHash, message.getMessageGroupId(), this.sendMsgTimeout);
            }

            SendResult sendResult = new SendResult();
            // The ids come from the application message, not from the broker's result.
            sendResult.setMessageId(message.getMessageId());
            sendResult.setBusinessId(message.getBusinessId());

            // SEND_OK, SLAVE_NOT_AVAILABLE and FLUSH_SLAVE_TIMEOUT count as success;
            // FLUSH_DISK_TIMEOUT or a null result does not.
            boolean isOkay = result != null && (result.getSendStatus() == SendStatus.SEND_OK || result.getSendStatus() == SendStatus.SLAVE_NOT_AVAILABLE);

            if (null != result && result.getSendStatus() == SendStatus.FLUSH_SLAVE_TIMEOUT) {
                isOkay = true;
                logger.warn("WARNING: send result is FLUSH_SLAVE_TIMEOUT, message can be consumed with the master broker alive");
            }

            sendResult.setSuccess(isOkay);

            return sendResult;
        } catch (Exception e) {
            throw new UmpException(e);
        }
    }

    /**
     * Replaces every character other than %, |, letters, digits, _ and - in the app id, so appId
     * "my.app" with topic "T1" gives group "my-app_T1". The instance is then registered in
     * ClientConfigMap under its MQ client id.
     */
    private DefaultMQProducer createProducer() {
        String appId = this.getAppId();
        String formattedAppId = appId.replaceAll("[^%|a-zA-Z0-9_-]", "-");
        String topic = this.getTopic();
        String producerGroup = formattedAppId + "_" + topic;

        this.defaultMQProducer = new DefaultMQProducer(producerGroup);

        String instanceName = producerGroup + "_" + this.getInstanceName();
        this.defaultMQProducer.setInstanceName(instanceName);

        this.defaultMQProducer.setMaxMessageSize(this.maxMessageSize);
        this.defaultMQProducer.setCompressMsgBodyOverHowmuch(this.compressSize);

        this.defaultMQProducer.setNamesrvAddr(this.getConnectorUrl());
        this.defaultMQProducer.setVipChannelEnabled(false);
        this.defaultMQProducer.setUseTLS(this.isEncryptTransport());

        ClientConfigMap.put(defaultMQProducer.buildMQClientId(), this);

        return defaultMQProducer;
    }

	@Override
	protected void startClient() throws MQClientException {
		super.startClient();

		// Runs before the producer exists so that large-body offloading can read the URL on the
		// first send.
		fetchFileServiceUrl();

		this.createProducer().start();
		// 使用已启动客户端的通信层登录连接器
		authenticateClient(this.defaultMQProducer.getDefaultMQProducerImpl().getmQClientFactory().getMQClientAPIImpl().getRemotingClient());
	}

    @Override
    protected void shutdownClient() {
        // The null checks guard the factory chain before unregistering the group and stopping its
        // scheduler. Clearing the field afterwards makes send report that the producer is not
        // started.
        if (this.defaultMQProducer != null) {
        	if ((this.defaultMQProducer.getDefaultMQProducerImpl() != null) 
        			&& (this.defaultMQProducer.getDefaultMQProducerImpl().getmQClientFactory() != null) 
        			&& (this.defaultMQProducer.getDefaultMQProducerImpl().getmQClientFactory().getScheduledExecutorService() != null)) {
        		this.defaultMQProducer.getDefaultMQProducerImpl().getmQClientFactory().unregisterProducer(this.defaultMQProducer.getProducerGroup());
        		this.defaultMQProducer.getDefaultMQProducerImpl().getmQClientFactory().getScheduledExecutorService().shutdown();
        	}
            this.defaultMQProducer.shutdown();
            this.defaultMQProducer = null;
        }
    }
    

	public boolean verifyMessageGroupId(String messageGroupId) {
		// A null or empty group id is valid and means no hash routing.
		if (CommonUtils.isEmpty(messageGroupId)) {
			return true;
		}
		
        Matcher matcher = messageGroupIdPattern.matcher(messageGroupId);
        
        if (matcher.matches()) {
        	return true;
        }
        
        return false;
	}

    @Deprecated
    public boolean isKeepHeartBeat() {
        return false;
    }
    @Deprecated
    public void setKeepHeartBeat(boolean keepHeartBeat) {
    }
}
