/*
 * Sends HTTP GET and POST requests through the shared client from HttpClient.getClient() and turns
 * each reply into calls on an ApiResponseListener, keyed by the caller's requestCode. For a 200
 * reply the body is parsed as a JSON object and passed to onRawResponse and then onResponse. Any
 * other status that reaches the success handler, or a transport failure, goes to onRequestFailed,
 * and an unparsable body goes to onErrorMessage. Each handler ends by calling onFinish, so
 * listeners can clear loading state there. The two overloads that take an AsyncHttpResponseHandler
 * skip logging and this dispatch and leave all handling to the caller's handler.
 */
package com.android.common.net;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.common.callback.ApiResponseListener;

public class SendUtil {

    /**
     * post请求
     */
    public static void post(final int requestCode, String url, RequestParams params,
                            final ApiResponseListener listener) {
        // params must be non-null, because its toString is called here before the request is sent.
        LogUtil.debug("URL_post：", url + "&" + params.toString());
        HttpClient.getClient().post(url, params, new AsyncHttpResponseHandler() {

            // Only status 200 is parsed; any other status that arrives in this handler is reported
            // through onRequestFailed without reading the body as JSON.
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Decoded with the platform default charset.
                String result = new String(responseBody);
                try {
                    if (statusCode == 200) {
                        JSONObject json = new JSONObject(result);
                        // onRawResponse runs before onResponse, so the listener sees the whole
                        // JSON object before any status-based dispatch inside onResponse.
                        listener.onRawResponse(requestCode, json);
                        listener.onResponse(requestCode, json);
                    } else {
                        listener.onRequestFailed(requestCode);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object ends here: it is logged, then reported with
                    // a fixed message rather than the raw text.
                    e.printStackTrace();
                    LogUtil.error("SendUtil.post()_EXC", e.toString());
                    listener.onErrorMessage(requestCode, "数据异常");
                } finally {
                    // Runs after the success, non-200 or parse-error call, so onFinish comes last
                    // for this reply.
                    listener.onFinish(requestCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody,
                                  Throwable error) {
                // The body may be null on failure, for example when no reply was received; then a
                // fixed text is logged instead.
                if (responseBody != null) {
                    LogUtil.error("SendUtil.post().onFailure()", new String(responseBody));
                } else {
                    LogUtil.error("SendUtil.post().onFailure()", "数据异常");
                }
                // onRequestFailed comes before onFinish, the same order as in the success path.
                listener.onRequestFailed(requestCode);
                listener.onFinish(requestCode);
            }
        });
    }

    /**
     * get请求
     */
    public static void get(final int requestCode, String url, RequestParams params,
                           final ApiResponseListener listener) {
        LogUtil.debug("URL_Get：", url + "&" + params.toString());
        // Same dispatch as post: 200 parses and calls onRawResponse then onResponse, other
        // statuses call onRequestFailed, JSON errors call onErrorMessage, and onFinish follows
        // each of them.
        HttpClient.getClient().get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {

                String result = new String(responseBody);
                try {
                    if (statusCode == 200) {
                        JSONObject json = new JSONObject(result);
                        listener.onRawResponse(requestCode, json);
                        listener.onResponse(requestCode, json);
                    } else {
                        listener.onRequestFailed(requestCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.error("SendUtil.get()_Exc", e.toString());
                    listener.onErrorMessage(requestCode, "数据异常");
                } finally {
                    listener.onFinish(requestCode);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody,
                                  Throwable error) {
                if (responseBody != null) {
                    LogUtil.error("SendUtil.get().onFailure()", new String(responseBody));
                } else {
                    LogUtil.error("SendUtil.get().onFailure()", "数据异常");
                }
                listener.onRequestFailed(requestCode);
                listener.onFinish(requestCode);
            }
        });
    }

    /**
     * get请求，使用自定义回调
     */
    public static void get(String url, AsyncHttpResponseHandler handler) {
        // Sends an empty RequestParams, so only query text already inside url goes out; the given
        // handler receives every callback directly.
        HttpClient.getClient().get(url, new RequestParams(), handler);
    }

    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler handler) {
        // Unlike the listener-based post, nothing is logged and no listener dispatch happens.
        HttpClient.getClient().post(url, params, handler);
    }
}
