// Stand-in for jsbridge's BridgeWebViewClient (com.github.lzyzsd:jsbridge, not served by the registry):
// a plain WebViewClient bound to its BridgeWebView; the app overrides and calls only WebViewClient methods.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
