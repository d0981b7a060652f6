package com.android.common.callback;

import org.json.JSONObject;

/**
 * 网络请求回调(方法名沿用原有命名,含义见各方法注释)
 */
public interface ApiResponseListener {

    /**
     * 发送GET请求,params为键值交替的参数
     */
    void onErrorDetail(int requestCode, String url, String... params);

    /**
     * 发送POST请求,params为键值交替的参数
     */
    void onWarning(int requestCode, String url, String... params);

    /**
     * 发送请求前的钩子
     */
    void onError(int requestCode);

    /**
     * 收到原始JSON(在onData之前)
     */
    void onPartialResult(int requestCode, JSONObject rootJson);

    /**
     * 收到JSON,按status分发:0走onSuccess,其它走onErrorMessage
     */
    void onData(int requestCode, JSONObject json);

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
    void onStart(int requestCode);

    /**
     * 请求结束,总是最后调用
     */
    void onFinish(int requestCode);
}
