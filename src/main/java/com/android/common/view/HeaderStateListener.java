package com.android.common.view;

/**
 * Description : 刷新头部状态监听(由 RefreshLayout 回调)
 */
public interface HeaderStateListener {

    /**
     * 还原(静止)
     */
    void onReset();

    /**
     * 开始下拉
     */
    void onPull();

    /**
     * 正在刷新
     */
    void onLoading();

    /**
     * 刷新完成
     */
    void onComplete();

    /**
     * 内容每次移动后回调
     *
     * @param currentOffset  当前偏移
     * @param previousOffset 上次偏移
     * @param targetOffset   触发刷新的偏移
     * @param pulling        手指是否仍在拖动
     * @param state          当前状态
     */
    void onScroll(int currentOffset, int previousOffset, int targetOffset, boolean pulling, State state);
}
