package com.android.common.callback;

/**
 * 通用结果回调
 */
public interface ResultCallback {

    /**
     * 返回结果
     */
    void onResult(Object result);
}
