/*
 * Writes each message to the Android log at debug level under one fixed tag.
 */
package com.brabelio.lib.util;

import android.util.Log;

/**
 * 日志工具类
 */
public final class LogUtil {
    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
