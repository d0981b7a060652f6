package com.android.common.callback;

import org.json.JSONObject;

/**
 * 网络请求回调
 */
public interface ApiResponseListener {

    /**
     * 发送GET请求,params为键值交替的参数
     */
    void httpGet(int requestCode, String url, String... params);

    /**
     * 发送POST请求,params为键值交替的参数
     */
    void httpPost(int requestCode, String url, String... params);

    /**
     * 发送请求前的钩子
     */
    void onBeforeRequest(int requestCode);

    /**
     * 收到原始JSON(在onResponse之前)
     */
    void onRawResponse(int requestCode, JSONObject rootJson);

    /**
     * 收到JSON,按status分发:0走onSuccess,其它走onErrorMessage
     */
    void onResponse(int requestCode, JSONObject json);

    /**
     * 请求成功(status为0)
     */
    void onSuccess(int requestCode, JSONObject rootJson);

    /**
     * 服务端返回错误或数据异常
     */
    void onErrorMessage(int requestCode, String msg);

    /**
     * 请求失败(网络错误或非200)
     */
    void onRequestFailed(int requestCode);

    /**
     * 请求结束,总是最后调用
     */
    void onFinish(int requestCode);
}
