/*
 * Holds the settings a client needs to reach the messaging service as plain getters and setters:
 * application credentials, topic and tag filter, client address, instance name, name server URLs,
 * transport encryption and large-body options. Defaults are filled in when an instance is built:
 * the client IP comes from RemotingUtil's local address lookup, the instance name is "ump_default"
 * and tags are "*". Nothing is validated here, so null or empty values pass through unchanged to
 * whoever reads them.
 */
package com.huawei.it.eip.ump.client.config;

import org.apache.rocketmq.remoting.common.RemotingUtil;

/**
 * 客户端配置信息
 */

public class ClientConfig {
	// 应用id
    private String appId;
    // 应用密码
    private String appSecret;
    // 消息主题
    private String topic;
    // 客户端IP地址
    private String clientIp = RemotingUtil.getLocalAddress();
    // 实例名称
    private String instanceName = "ump_default";
    // 连接器接入地址集合
    private String umpNamesrvUrls;
    // 已废弃
    private String dc;
    // 已废弃
    private String zone;
    // 是否使用SSL加密通道传输消息
    private boolean encryptTransport;
    // 标签
    private String tags = "*";
    // 大消息文件系统地址
    private String fileServiceUrl;
    // 大消息压缩开关
    private boolean compressLargeBody = false;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getUmpNamesrvUrls() {
        return umpNamesrvUrls;
    }

    public void setUmpNamesrvUrls(String umpNamesrvUrls) {
        this.umpNamesrvUrls = umpNamesrvUrls;
    }

    /**
     * Deprecated, but the value is still kept and still printed by toString.
     */
    @Deprecated
    public String getDc() {
        return dc;
    }

    @Deprecated
    public void setDc(String dc) {
        this.dc = dc;
    }

    /**
     * Deprecated like dc; it is stored and printed but nothing in this class uses it.
     */
    @Deprecated
    public String getZone() {
        return zone;
    }

    @Deprecated
    public void setZone(String zone) {
        this.zone = zone;
    }

    /**
     * When true, the consumer turns on TLS for its broker connection.
     */
    public boolean isEncryptTransport() {
        return encryptTransport;
    }

    public void setEncryptTransport(boolean encryptTransport) {
        this.encryptTransport = encryptTransport;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
    
    public String getFileServiceUrl() {
		return fileServiceUrl;
	}

	/**
	 * Protected, unlike the other setters, so only subclasses or classes in this package can set
	 * the large-body file service address.
	 */
	protected void setFileServiceUrl(String fileServiceUrl) {
		this.fileServiceUrl = fileServiceUrl;
	}
	

	public boolean isCompressLargeBody() {
		return compressLargeBody;
	}

	/**
	 * Defaults to false; the shown consumer detects compression from a message property rather
	 * than this flag.
	 */
	public void setCompressLargeBody(boolean compressLargeBody) {
		this.compressLargeBody = compressLargeBody;
	}

	@Override
    public String toString() {
        // appSecret and compressLargeBody are left out of the text, so a log of this string never
        // shows the secret.
        return "ClientConfig [appId=" + appId + ", topic=" + topic + ", clientIp=" + clientIp + ", instanceName=" + instanceName
                + ", umpNamesrvUrls=" + umpNamesrvUrls + ", dc=" + dc + ", zone=" + zone + ", encryptTransport=" + encryptTransport 
                + ", tags=" + tags + ", fileServiceUrl=" + fileServiceUrl +"]";
    }
}
