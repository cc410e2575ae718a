/*
 * Writes each message to the Android log at info level, tagged LogUtils.
 */
package com.zentelio.racingcar;

import android.util.Log;

public class LogUtils {
    public static void out(String message) {
        Log.i("LogUtils", message);
    }
}
