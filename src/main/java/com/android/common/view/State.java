package com.android.common.view;

/**
 * Description : 刷新放器状态
 */
public enum State {
    /**
     * 默认状态(还原状态)
     */
    RESET,
    /**
     * 释放刷新
     */
    PULL,
    /**
     * 正在刷新
     */
    LOADING,
    /**
     * 刷新完成
     */
    COMPLETE
}
