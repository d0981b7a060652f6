/*
 * Writes Android log output at debug, info, warn and error level behind one static switch,
 * enabled, which starts false and silences every method until it is set. The tag-and-message
 * overloads pass straight to android.util.Log unless the message is null or empty. The Object
 * overloads take the object's simple class name as the tag and put a caller marker before the
 * message. buildLogMessage gets that marker from the lazily created singleton, which walks the
 * current thread's stack.
 */
package com.android.circle.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logger工具类
 * 
 */
public class AppLogger {
	/**
	 * Checked first in every output method, so while it is false even the stack walk in
	 * buildLogMessage is skipped; being public and non-final, it can be switched at runtime.
	 */
	public static boolean enabled = false;
	
	/**
	 * 防止外部调用构造函数
	 */
	private AppLogger() {}
	
	/**
	 * get the snigleton instance of Logger
	 */
	public static final AppLogger getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * The JVM initializes this holder, and so creates INSTANCE, only when getInstance first reads
	 * it.
	 */
	private static class InstanceHolder {
		private static final AppLogger INSTANCE = new AppLogger();
	}
	
	private String getCallerTag() {
		String callerTag = null;
		StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
		if (traceElements != null) {
			for (StackTraceElement traceElement : traceElements) {
				if (!traceElement.isNativeMethod() &&
						!traceElement.getClassName().equals(Thread.class.getName()) &&
						!traceElement.getClassName().equals(this.getClass().getName())) {
					callerTag = "[" + traceElement.getMethodName() + "] (" + traceElement.getLineNumber() + ") ";
					break;
				}
			}
		}
		return callerTag;
	}
	
	private static String buildLogMessage() {
		String message = "Log Message = ";
		String callerTag = getInstance().getCallerTag();
		if (callerTag != null) {
			// A found marker replaces the whole prefix, so "Log Message = " appears only in the
			// fallback text "Log Message = null".
			message = callerTag;
		} else {
			message += "null";
		}
		return message;
	}
	
	/**
	 * DEBUG级别的Log输出
	 */
	public static void debug(String tag, String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				Log.d(tag, message);
			}
		}
	}
	
	/**
	 * DEBUG级别的Log输出
	 */
	public static void debug(String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				Log.d("Log", message);
			}
		}
	}
	
	/**
	 * DEBUG级别的Log输出(不带extra信息)
	 */
	public static void debug(Object object) {
		if (enabled) {
			// object must be non-null because its class name becomes the tag; no emptiness check
			// is needed since the marker is never empty.
			debug(object.getClass().getSimpleName(), buildLogMessage());
		}
	}
	
	/**
	 * DEBUG级别的Log输出(带extra信息)
	 */
	public static void debug(Object object, String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				// The message is tested before the marker is built, so an empty message logs
				// nothing instead of a bare marker.
				debug(object.getClass().getSimpleName(), buildLogMessage() + message);
			}
		}
	}
	
	/**
	 * INFO级别的Log输出
	 */
	public static void info(String tag, String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				Log.i(tag, message);
			}
		}
	}
	
	/**
	 * INFO级别的Log输出(不带extra信息)
	 */
	public static void info(Object object) {
		if (enabled) {
			info(object.getClass().getSimpleName(), buildLogMessage());
		}
	}
	
	/**
	 * INFO级别的Log输出
	 */
	public static void info(Object object, String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				info(object.getClass().getSimpleName(), buildLogMessage() + message);
			}
		}
	}
	
	/**
	 * WARN级别的Log输出
	 */
	public static void warn(String tag, String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				Log.w(tag, message);
			}
		}
	}
	
	/**
	 * WARN级别的Log输出(不带extra信息)
	 */
	public static void warn(Object object) {
		if (enabled) {
			warn(object.getClass().getSimpleName(), buildLogMessage());
		}
	}
	
	/**
	 * WARN级别的Log输出
	 */
	public static void warn(Object object, String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				warn(object.getClass().getSimpleName(), buildLogMessage() + message);
			}
		}
	}
	
	/**
	 * ERROR级别的Log输出
	 */
	public static void error(String tag, String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				Log.e(tag, message);
			}
		}
	}
	
	/**
	 * ERROR级别的Log输出(不带extra信息)
	 */
	public static void error(Object object) {
		if (enabled) {
			error(object.getClass().getSimpleName(), buildLogMessage());
		}
	}
	
	/**
	 * ERROR级别的Log输出
	 */
	public static void error(Object object, String message) {
		if (enabled) {
			if (TextUtils.isEmpty(message) == false) {
				error(object.getClass().getSimpleName(), buildLogMessage() + message);
			}
		}
	}
}
