package com.velberia.shiyou.omnisdk.basic

import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * The final tag is DEFAULT_TAG followed by the caller's tag. Tag and message are lambdas, so they
 * are built only when DEBUG_MODE is on. Otherwise neither lambda runs.
 */
internal object LogUtils {

    @PublishedApi
    internal const val DEFAULT_TAG = "OmniSDK=> "

    /**
     * Send a [Log.WARN] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun w(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.w(DEFAULT_TAG + tag(), msg().toString())
    }

    /**
     * Send an [Log.ERROR] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun e(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.e(DEFAULT_TAG + tag(), msg().toString())
    }

    /**
     * Send an [Log.INFO] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun i(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.i(DEFAULT_TAG + tag(), msg().toString())
    }

    /**
     * Send a [Log.DEBUG] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun d(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.d(DEFAULT_TAG + tag(), msg().toString())
    }

    /**
     * Send a [Log.VERBOSE] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun v(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.v(DEFAULT_TAG + tag(), msg().toString())
    }

    // The debug variants log nothing in this build.
    fun debugW(tag: () -> String, msg: () -> String) {
    }

    /**
     * Like debugW, this accepts lambdas so call sites cost nothing; neither lambda is ever
     * invoked.
     */
    fun debugE(tag: () -> String, msg: () -> String) {
    }

    fun debugI(tag: () -> String, msg: () -> String) {
    }

    fun debugD(tag: () -> String, msg: () -> String) {
    }

    fun debugV(tag: () -> String, msg: () -> String) {
    }

}
