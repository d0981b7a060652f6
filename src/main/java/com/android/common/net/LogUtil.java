/*
 * Thin static facade over AppLogger: tagged calls pass through unchanged, and untagged ones go out
 * as plain debug or as info under the fixed tag "Log".
 */
package com.android.common.net;

import com.android.circle.util.AppLogger;

/**
 * 日志工具,统一交给AppLogger输出(共用同一个开关)
 */
public class LogUtil {

    /**
     * Tag used only by info(String).
     */
    private static final String TAG = "Log";

    private LogUtil() {
    }

    /**
     * 调试日志(默认tag)
     */
    public static void log(String msg) {
        AppLogger.debug(msg);
    }

    /**
     * 信息日志(默认tag)
     */
    public static void info(String msg) {
        // 注意:AppLogger.info(String)会匹配到info(Object),故显式带tag
        AppLogger.info(TAG, msg);
    }

    /**
     * 调试日志
     */
    public static void debug(String tag, String msg) {
        AppLogger.debug(tag, msg);
    }

    /**
     * 错误日志
     */
    public static void error(String tag, String msg) {
        AppLogger.error(tag, msg);
    }
}
