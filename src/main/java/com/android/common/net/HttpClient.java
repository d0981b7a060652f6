/*
 * Hands out one shared AsyncHttpClient and rebuilds it whenever the http.proxyHost/http.proxyPort
 * system properties differ from those it was built with.
 */
package com.android.common.net;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全局共享的网络请求客户端
 */
public class HttpClient {

    private static AsyncHttpClient client;
    // 当前客户端所用的代理设置(host:port),用于判断代理是否变化
    private static String appliedProxy;

    private HttpClient() {
    }

    /**
     * 获取共享的AsyncHttpClient;设置了系统属性http.proxyHost/http.proxyPort时走该代理
     */
    public static synchronized AsyncHttpClient getClient() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // With both properties unset this is "null:null"; it only serves as a change key compared
        // with appliedProxy.
        String proxy = host + ":" + port;
        // 首次使用或代理设置变化时重建客户端
        if (client == null || !proxy.equals(appliedProxy)) {
            client = new AsyncHttpClient();
            // A proxy is applied only when both properties are present.
            if (host != null && port != null) {
                client.setProxy(host, Integer.parseInt(port));
            }
            appliedProxy = proxy;
        }
        return client;
    }
}
