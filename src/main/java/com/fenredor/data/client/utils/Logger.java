package com.fenredor.data.client.utils;

import android.util.Log;

/**
 * Writes to the Android log under the tag given at creation.
 */
public class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void w(String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public void e(String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
