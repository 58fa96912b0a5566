package com.velberia.shiyou.omnisdk.basic

import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * The final tag is DEFAULT_TAG followed by the caller's tag. Tag and message are lambdas, so they
 * are built only when DEBUG_MODE is on. Otherwise neither lambda runs.
 */
object LogUtils {

    @PublishedApi
    internal const val DEFAULT_TAG = "OmniSDK=> "

    /**
     * Send a [Log.WARN] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun w(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.w(DEFAULT_TAG + tag(), msg())
    }

    /**
     * Send an [Log.ERROR] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun e(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.e(DEFAULT_TAG + tag(), msg())
    }

    /**
     * Send an [Log.INFO] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun i(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.i(DEFAULT_TAG + tag(), msg())
    }

    /**
     * Send a [Log.DEBUG] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun d(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.d(DEFAULT_TAG + tag(), msg())
    }

    /**
     * Send a [Log.VERBOSE] log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    fun v(tag: () -> String, msg: () -> String) {
        if (DEBUG_MODE) Log.v(DEFAULT_TAG + tag(), msg())
    }

    fun w(tag: String, msg: String) {
        if (DEBUG_MODE) Log.w(DEFAULT_TAG + tag, msg)
    }

    /** Logs [msg], or [msg] formatted with [args] when any are given. */
    fun e(tag: String, msg: String, vararg args: Any?) {
        if (DEBUG_MODE) Log.e(DEFAULT_TAG + tag, if (args.isEmpty()) msg else String.format(msg, *args))
    }

    fun i(tag: String, msg: String) {
        if (DEBUG_MODE) Log.i(DEFAULT_TAG + tag, msg)
    }

    fun d(tag: String, msg: String) {
        if (DEBUG_MODE) Log.d(DEFAULT_TAG + tag, msg)
    }

    /** Debug log written only when [enabled] is true. */
    fun d(tag: String, enabled: Boolean, msg: String) {
        if (enabled) Log.d(DEFAULT_TAG + tag, msg)
    }

    /** Debug log under the default tag alone. */
    fun d(msg: String) {
        if (DEBUG_MODE) Log.d(DEFAULT_TAG, msg)
    }

    fun debug(tag: String, msg: String) = d(tag, msg)

    fun info(tag: String, msg: String) = i(tag, msg)

    /** Info log written in every build, released or not; the message is built only then. */
    fun iNotReleased(tag: String, msg: () -> String) {
        Log.i(DEFAULT_TAG + tag, msg())
    }

    fun dNotReleased(tag: String, msg: () -> String) {
        Log.d(DEFAULT_TAG + tag, msg())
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
