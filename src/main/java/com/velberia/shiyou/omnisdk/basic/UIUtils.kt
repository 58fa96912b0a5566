package com.velberia.shiyou.omnisdk.basic

import android.os.SystemClock

object UIUtils {
    /** Calls closer together than this count as a double click. */
    private const val QUICK_CLICK_INTERVAL = 300L

    private var lastClickTime = 0L

    /**
     * True when called again within [QUICK_CLICK_INTERVAL] ms of the last accepted call; an
     * accepted call (false) starts a new interval.
     */
    @Synchronized
    fun isQuickDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < QUICK_CLICK_INTERVAL) return true
        lastClickTime = now
        return false
    }
}
