/*
 * Checks TLS hostnames by handing them to the JVM's current default verifier.
 */
package com.huawei.it.eip.ump.client.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAnyHostnameVerifier implements HostnameVerifier
{
    public boolean verify(String hostname, SSLSession sslSession)
    {
        HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // Rejects when no default exists or the default is this class, which would recurse
        // forever.
        if (defaultVerifier == null || defaultVerifier instanceof TrustAnyHostnameVerifier)
        {
            return false;
        }
        return defaultVerifier.verify(hostname, sslSession);
    }
}
