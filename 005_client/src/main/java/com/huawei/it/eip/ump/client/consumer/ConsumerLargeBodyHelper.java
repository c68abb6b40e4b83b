/*
 * Replaces a large message's pointer body with the real payload downloaded over HTTP. A message
 * counts as large when its UmpLargeBodySize property is non-empty; its body is then JSON holding
 * the file URL. That body is parsed, authentication headers are added, and the file is downloaded,
 * decompressing when UmpLargeBodyCompressed is non-empty.
 */
package com.huawei.it.eip.ump.client.consumer;

import com.alibaba.fastjson.JSON;
import com.huawei.it.eip.ump.client.http.BodyStorageInfo;
import com.huawei.it.eip.ump.client.http.HttpFsClient;
import com.huawei.it.eip.ump.common.exception.UmpException;
import com.huawei.it.eip.ump.common.message.Message;
import com.huawei.it.eip.ump.common.util.CommonUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ConsumerLargeBodyHelper {
	
	private HttpFsClient httpFsClient;

	/**
	 * Protected, so outside this package instances come from Consumer.createLargeBodyHelper.
	 */
	protected ConsumerLargeBodyHelper(HttpFsClient httpFsClient) {
		this.httpFsClient = httpFsClient;
	}
	
	/**
	 * 判断是否大消息体通知
	 * @param message
	 * @return
	 */
	public static boolean isLargeBodyMessage(Message message) {
		// Only presence is checked: any non-empty size value marks the message as large.
		return CommonUtils.isNotEmpty( message.getProperty("UmpLargeBodySize") );
	}
	
	/**
	 * The body is decoded as UTF-8 JSON; a malformed body makes parsing fail, and fetchBody wraps
	 * that error.
	 */
	private String parseFileUrl(Message message) {
		String bodyStr = new String(message.getBody(),Charset.forName("UTF-8"));
		BodyStorageInfo bs = JSON.parseObject(bodyStr, BodyStorageInfo.class);
		return bs.getUrl();
	}
	
	/**
	 * 获取消息体
	 * @param message
	 * @return
	 * @throws UmpException
	 */
	public byte[] fetchBody(Message message) throws UmpException {
		// Any failure, including a bad pointer body, is rethrown as UmpException with the URL,
		// which is null if parsing failed. Non-large messages get their original body back
		// untouched.
		String largeBodySize = message.getProperty("UmpLargeBodySize");
		boolean compressed = CommonUtils.isNotEmpty( message.getProperty("UmpLargeBodyCompressed") );
		if( CommonUtils.isNotEmpty(largeBodySize) ){
			String url = null;
			try {
				url = parseFileUrl(message);
				Map<String, String> headers = new HashMap<String, String>();
				httpFsClient.addAuthHeaders(headers); // 添加认证消息
				byte[] data;
				if( compressed ){
					data = httpFsClient.downloadByUrlAndUncompress(url, headers);
				} else {
					data = httpFsClient.downloadByUrl(url, headers);
				}
				return data;
			} catch (Exception e) {
				throw new UmpException("Failed to download large message body. " + url, e);
			}
    	}
		return message.getBody();
	}
	

}
