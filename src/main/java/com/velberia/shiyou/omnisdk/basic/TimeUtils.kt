package com.velberia.shiyou.omnisdk.basic

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    val currentTimeMillis: Long
        get() = System.currentTimeMillis()

    /** The time [ms] as a cookie date in UTC, e.g. "Mon, 17 Oct 1970 10:47:11 UTC". */
    fun timeToUTC(ms: Long): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'UTC'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date(ms))
}
