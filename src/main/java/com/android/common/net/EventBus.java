/*
 * Process-wide synchronous callback registry. register and unregister change one static list under
 * the class lock. post snapshots that list, then calls each callback on the posting thread outside
 * the lock. Registration is checked again before each call, so a callback removed by an earlier
 * one during the same post is skipped.
 */
package com.android.common.net;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的同步事件总线
 */
public class EventBus {

    /**
     * 事件回调
     */
    public interface LifecycleCallback {
        void onEvent(int eventCode, Object... eventData);
    }

    private static final List<LifecycleCallback> callbacks = new ArrayList<>();

    private EventBus() {
    }

    /**
     * 注册回调,重复注册只保留一次
     */
    public static synchronized void register(LifecycleCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * 取消注册
     */
    public static synchronized void unregister(LifecycleCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * 同步发送事件给所有已注册的回调
     */
    public static void post(int eventCode, Object... eventData) {
        List<LifecycleCallback> copy;
        synchronized (EventBus.class) {
            // Copying lets callbacks register or unregister while the loop runs without a
            // ConcurrentModificationException.
            copy = new ArrayList<>(callbacks);
        }
        for (LifecycleCallback callback : copy) {
            // 分发过程中已取消注册的不再通知
            if (isRegistered(callback)) {
                callback.onEvent(eventCode, eventData);
            }
        }
    }

    private static synchronized boolean isRegistered(LifecycleCallback callback) {
        return callbacks.contains(callback);
    }
}
