// Stand-in for jsbridge's BridgeWebView (com.github.lzyzsd:jsbridge, not served by the registry):
// the app uses it as a plain WebView.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Unlike jsbridge's BridgeWebView, these constructors install no bridge WebViewClient.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
