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
        int proxyPort = -1;
        if (host != null && host.trim().length() > 0 && port != null) {
            try {
                proxyPort = Integer.parseInt(port.trim());
            } catch (NumberFormatException e) {
                LogUtil.error("HttpClient", "代理端口无效:" + port);
            }
        }
        String proxy = proxyPort > 0 ? host.trim() + ":" + proxyPort : null;
        // 首次使用或代理设置变化时重建客户端
        if (client == null || !equalsNullable(proxy, appliedProxy)) {
            client = new AsyncHttpClient();
            if (proxy != null) {
                client.setProxy(host.trim(), proxyPort);
            }
            appliedProxy = proxy;
        }
        return client;
    }

    private static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
