/*
 * Creates one shared OSS client lazily. init builds it on the first call, and later calls leave it
 * as it is. The endpoint and an optional proxy come from system properties, and the client is
 * bound to the application context.
 */
package com.example.diyiproject.net;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

/**
 * 阿里云OSS: the one client that picture uploads go through. The endpoint comes from the setting
 * diyi.ossEndpoint. The setting diyi.ossProxy (host:port) sends the requests through an HTTP proxy,
 * such as a store on this machine.
 */
public class MyOSSClient {
    public static OSS oss;

    public static void init(Context context) {
        // Later calls return at once, so properties changed after the first call are never
        // applied.
        if (oss == null) {
            String endpoint = System.getProperty("diyi.ossEndpoint", "http://oss.example");
            // The app's own access key is not in this code; these are test values, not a real key.
            OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("test-access-key-id", "test-access-key-secret");
            ClientConfiguration conf = new ClientConfiguration();
            String proxy = System.getProperty("diyi.ossProxy");
            if (proxy != null) {
                // The value must contain ':'. The host is everything before the last one and the
                // port everything after, so "proxyhost:3128" gives host proxyhost and port 3128.
                conf.setProxyHost(proxy.substring(0, proxy.lastIndexOf(':')));
                conf.setProxyPort(Integer.parseInt(proxy.substring(proxy.lastIndexOf(':') + 1)));
            }
            // The application context keeps the static client from holding on to an Activity.
            oss = new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
        }
    }
}
