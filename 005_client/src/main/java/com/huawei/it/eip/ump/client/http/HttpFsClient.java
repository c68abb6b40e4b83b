package com.huawei.it.eip.ump.client.http;

import com.huawei.it.eip.ump.common.util.DigestUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 通过http上传和下载文件, 请求头携带appid和token
 *
 */
public class HttpFsClient
{
	private static final int READ_BUF_SIZE = 4096;
	
    public static final String HEADER_APPID = "appid";

    public static final String HEADER_TOKEN = "token";

    public static final String HEADER_CONTENT_HASH = "content-hash";
    
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    
    public static final String DEFAULT_MIME = "application/octet-stream";
    
    public static final String CONTENT_LENGTH_HEADER = "Content-Length";
    
    public static final String POST_METHOD = "POST";
    
    public static final String GET_METHOD = "GET";
    
    private String serviceUrl;

    private String appid;

    private String token;

    private int connectTimeout = 3000;
    
    private void checkConfig()
    {
    	String message = null;
    	
    	if(this.serviceUrl==null||this.serviceUrl.length()==0)
    	{
    		message = "config serviceUrl is required.";
    	}
    	
    	if(this.appid==null||this.appid.length()==0)
    	{
    		message = "config appid is required.";
    	}
    	
    	if(this.token==null||this.token.length()==0)
    	{
    		message = "config token is required.";
    	}
    	
    	if(message!=null)
    	{
    		throw new IllegalArgumentException(message);
    	}
    }
    
    public Map<String, String> getAuthHeaders()
    {
    	return addAuthHeaders(null);
    }

    public Map<String, String> addAuthHeaders(Map<String, String> headers)
    {
        if (headers == null)
            headers = new HashMap<String, String>();

        headers.put(HEADER_APPID, this.appid);
        headers.put(HEADER_TOKEN, this.token);

        return headers;
    }
    
    public String buildUploadUrl(String serviceUrl, String sha256)
    {	
        return serviceUrl + "?" + "hash=" + sha256;
    }
    
    public String buildDownloadUrl(String serviceUrl, String fileid)
    {
        return serviceUrl + "/" + fileid;
    }
    
    public String buildUploadUrl(String sha256)
    {	
        return this.serviceUrl + "?" + "hash=" + sha256;
    }
    
    public String buildDownloadUrl(String fileid)
    {
        return this.serviceUrl + "/" + fileid;
    }

    public static void copyDataInStream(InputStream fromStream,
    		OutputStream toStream) throws IOException
    {
        byte[] data = new byte[getReadBufSize()];
        int len;
        while ((len = fromStream.read(data)) != -1)
            toStream.write(data, 0, len);
    }
    
    /**
     * Downloads the file with the given id as a byte array.
     * 
     * @param fileid
     *            the id of the file to download.
     * @return the file content.
     * 
     * @throws IllegalArgumentException
     *             if the configuration is incomplete or fileid is empty.
     */
    public byte[] downloadById(String fileid) throws Exception 
    {
    	checkConfig();
    	
    	if (fileid == null || fileid.length() == 0)
        {
            throw new IllegalArgumentException("fileid is null");
        }
    	
    	String url = buildDownloadUrl(fileid);
        Map<String, String> headers = getAuthHeaders();
        
        return downloadByUrl(url, headers);
    }
    
    /**
     * Downloads the resource at the given URL as a byte array.
     * 
     * @param url
     *            the download URL.
     * @param headers
     *            the request headers.
     * @return the response body.
     * 
     * @throws Exception
     *             if the response status is not 200 or any error occurs.
     */
    public byte[] downloadByUrl(String url, Map<String, String> headers)
            throws Exception
    {
    	HttpURLConnection httpURLConnection = null;
        InputStream httpInputStream = null;

        try
        {
        	httpURLConnection = createConnection(url, GET_METHOD,
        			headers);

            // Start connection and read headers
            int respCode = httpURLConnection.getResponseCode();

            if (respCode != HttpURLConnection.HTTP_OK)
            {
                throw new Exception("Unexpected HTTP Response Status " + respCode);
            }
            
            httpInputStream = httpURLConnection.getInputStream();
            byte[] data = null;
            
            // Read into a buffer of the announced length when it is known
            int contentLength = httpURLConnection.getContentLength();
            if (contentLength != -1)
            {
            	data = new byte[contentLength];
                byte[] buf = new byte[getReadBufSize()];
                int offset = 0;
                int len = 0;

                while ((len = httpInputStream.read(buf)) != -1)
                {
                    System.arraycopy(buf, 0, data, offset, len);
                    offset += len;
                }
            }
            else
            {
            	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            	HttpFsClient.copyDataInStream(httpInputStream, byteArrayOutputStream);
            	data = byteArrayOutputStream.toByteArray();
            }

            return data;
        }
        finally
        {
        	if (httpInputStream != null)
            {
                try
                {
                	httpInputStream.close();
                }
                catch (IOException e)
                {
                	httpInputStream = null;
                }
            }
            if (httpURLConnection != null)
            {
            	httpURLConnection.disconnect();
            }
        }
    }
    
    public byte[] downloadByUrlAndUncompress(String url, Map<String, String> headers)
            throws Exception
    {
    	HttpURLConnection httpURLConnection = null;
        InputStream httpInputStream = null;
        InflaterInputStream inflaterInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try
        {
        	httpURLConnection = createConnection(url, GET_METHOD,
        			headers);

            // Start connection and read headers
            int respCode = httpURLConnection.getResponseCode();

            if (respCode != HttpURLConnection.HTTP_OK)
            {
                throw new Exception("Unexpected HTTP Response Status " + respCode);
            }
            
            // The response body is deflate-compressed
            httpInputStream = httpURLConnection.getInputStream();
            inflaterInputStream = new InflaterInputStream(httpInputStream);
        	byteArrayOutputStream = new ByteArrayOutputStream(1024*1024*4);
        	copyDataInStream(inflaterInputStream, byteArrayOutputStream);
        	byteArrayOutputStream.flush();
        	byte[] data = byteArrayOutputStream.toByteArray();

            return data;
        }
        finally
        {
        	if (httpInputStream != null)
            {
                try
                {
                	httpInputStream.close();
                }
                catch (IOException e)
                {
                	httpInputStream = null;
                }
            }
            if (httpURLConnection != null)
            {
            	httpURLConnection.disconnect();
            }
            if (inflaterInputStream != null)
            {
                try
                {
                	inflaterInputStream.close();
                }
                catch (IOException e)
                {
                	inflaterInputStream = null;
                }
            }
            if (byteArrayOutputStream != null)
            {
                try
                {
                	byteArrayOutputStream.close();
                }
                catch (IOException e)
                {
                	byteArrayOutputStream = null;
                }
            }
        }
    }

    /**
     * Upload content to the configured service.
     * 
     * @param content
     *            the content to store.
     * 
     * @return fileid
     * 
     * @throws IllegalArgumentException
     *             if any argument value is null or illegal.
     * @throws Exception
     *             if any error occurs during the operation.
     */
    public String upload(byte[] content) throws Exception
    {
    	checkConfig();
    	
        if (content == null)
        {
            throw new IllegalArgumentException("inputStream content is null");
        }
        
        String sha256 = DigestUtils.sha256AsHex(content);
        Map<String, String> headers = getAuthHeaders();
        headers.put(HEADER_CONTENT_HASH, sha256);

        return upload(buildUploadUrl(sha256), content, headers);
    }

    /**
     * Upload content to the configured service.
     * 
     * @param content
     *            the InputStream to store.
     * @param sha256
     *            sha256 hex string
     * 
     * @return fileid
     * 
     * @throws IllegalArgumentException
     *             if any argument value is null or illegal.
     * @throws Exception
     *             if any error occurs during the operation.
     */
    public String upload(InputStream content, String sha256) throws Exception
    {
        checkConfig();
    	
        if (content == null)
        {
            throw new IllegalArgumentException("inputStream content is null");
        }
        
        if (sha256 == null || sha256.length() == 0)
        {
            throw new IllegalArgumentException("content md5 is null");
        }
        
        String url = buildUploadUrl(sha256);
        Map<String, String> headers = getAuthHeaders();
        headers.put(HEADER_CONTENT_HASH, sha256);
        
        return upload(url, content, headers);
    }
    
    /**
     * upload content.
     * 
     * @param url
     *            URL
     * @param content
     *            content
     * @param headers
     *            the request headers
     * @return respone
     * @throws IllegalArgumentException
     *             if any argument value is null or illegal.
     * @throws IOException
     *             if any I/O error occurs.
     * @throws NoSuchAlgorithmException
     *             if any algorithm error occurs
     * @throws KeyManagementException
     *             if any KeyManagement error occurs
     * @throws NoSuchProviderException
     *             if any Provider error occurs
     */
    public String upload(String url, byte[] content, Map<String, String> headers) throws Exception
    {
    	InputStream contentStream = new ByteArrayInputStream(content);

    	if (headers == null)
        {
            headers = new HashMap<String, String>();
        }

    	headers.put(CONTENT_LENGTH_HEADER, String.valueOf(content.length));

        return upload(url, contentStream, headers);
    }
    
    /**
     * upload content.
     * 
     * @param url
     *            URL
     * @param content
     *            content
     * @param headers
     *            the request headers
     * @return respone
     * @throws IllegalArgumentException
     *             if any argument value is null or illegal.
     * @throws IOException
     *             if any I/O error occurs.
     * @throws NoSuchAlgorithmException
     *             if any algorithm error occurs
     * @throws KeyManagementException
     *             if any KeyManagement error occurs
     * @throws NoSuchProviderException
     *             if any Provider error occurs
     */
    public String upload(String url, InputStream content, Map<String, String> headers) throws Exception
    {
    	StringBuilder sb = new StringBuilder();
    	
    	HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        
        try
        {
        	if (headers == null)
	        {
	            headers = new HashMap<String, String>();
	        }
        	// Content is sent as raw binary
            headers.put(CONTENT_TYPE_HEADER, DEFAULT_MIME);

            httpURLConnection = createConnection(url, POST_METHOD,
        			headers);
            outputStream = httpURLConnection.getOutputStream();
            HttpFsClient.copyDataInStream(content, outputStream);
            outputStream.flush();
            
            // Start connection and read headers
            int respCode = httpURLConnection.getResponseCode();

            if (respCode != HttpURLConnection.HTTP_OK)
            {
                throw new FsErrorRespException(respCode, "Unexpected HTTP Response Status " + respCode);
            }
            
            inputStream = httpURLConnection.getInputStream();
            // Collect the response body without line breaks
            if (inputStream != null)
            {
            	inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            	int value;
                while ((value = inputStreamReader.read()) != -1)
                {
                	char c = (char) value;
                    if (c != '\r' && c != '\n')
                    	sb.append(c);
                }
            }
        }
        finally
        {
        	try
            {
        		if (inputStreamReader != null)
        			inputStreamReader.close();
            }
            catch (IOException e)
            {
            	inputStreamReader = null;
            }
            try
            {
            	if (inputStream != null)
            		inputStream.close();
            }
            catch (IOException e)
            {
            	inputStream = null;
            }
            try
            {
            	if (outputStream != null)
            		outputStream.close();
            }
            catch (IOException e)
            {
            	outputStream = null;
            }
            
            if (httpURLConnection != null)
            {
            	httpURLConnection.disconnect();
            }
        }
        
        return sb.toString();
    }

    /**
     * Open a connection to a url.
     * 
     * @param address
     *            the url
     * @param method
     *            http request method
     * @param headers
     *            the request headers.
     * @return connection
     * @throws IllegalArgumentException
     *             if any argument value is null or illegal.
     * @throws IOException
     *             if any I/O error occurs.
     * @throws NoSuchAlgorithmException
     *             if any algorithm error occurs
     * @throws KeyManagementException
     *             if any KeyManagement error occurs
     * @throws NoSuchProviderException
     *             if any Provider error occurs
     */
    private HttpURLConnection createConnection(String address, String method,
            Map<String, String> headers) throws IOException,
            NoSuchAlgorithmException, NoSuchProviderException,
            KeyManagementException
    {
        URL url = new URL(address);
        URLConnection urlConnection = url.openConnection();
        HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;

        boolean isSSL = address.startsWith("https");
        if (isSSL)
        {
            SSLContext sc = SSLContext.getInstance("SSL", "SunJSSE");
            // Default trust managers verify the server certificate
            sc.init(null, null, new SecureRandom());
            
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
            
            httpsURLConnection.setSSLSocketFactory(sc.getSocketFactory());
        }
        
        httpURLConnection.setRequestProperty("User-Agent",
        		getUserAgent());
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
            	httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
		httpURLConnection.setConnectTimeout(this.connectTimeout);
		httpURLConnection.setRequestMethod(method);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setDoInput(true);
		httpURLConnection.connect();
		
		return httpURLConnection;
    }
    
    private String getUserAgent()
    {
        String version = System.getProperty("java.version");

        return "MQS/" + "1.1.0" + " Java/" + version;
    }

	public static int getReadBufSize()
	{
		return READ_BUF_SIZE;
	}

	public String getServiceUrl()
	{
		return serviceUrl;
	}
	
	public void setServiceUrl(String serviceUrl)
	{
		this.serviceUrl = serviceUrl;
	}
	
	public String getAppId()
	{
		return appid;
	}
	
	public void setAppId(String appid)
	{
		this.appid = appid;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}

}
