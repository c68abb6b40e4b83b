package com.huawei.it.eip.ump.client.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A subclass of FilterInputStream that holds a reference to an
 * HttpURLConnection. Calling the close() method on this stream will then also
 * disconnect the connection, so that the underlying resources are released
 * together with the stream.
 */
public class ConnectionHolderInputStream extends FilterInputStream
{
    private HttpURLConnection httpURLConnection;

    public ConnectionHolderInputStream(InputStream in,
    		HttpURLConnection httpURLConnection)
    {
        super(in);
        this.httpURLConnection = httpURLConnection;
    }

    public void close() throws IOException
    {
        super.close();

        if (httpURLConnection != null)
        {
            httpURLConnection.disconnect();
            httpURLConnection = null;
        }
    }
}
