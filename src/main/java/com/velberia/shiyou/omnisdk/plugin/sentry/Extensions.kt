/*
 * Helpers for the Sentry plugin: one checks whether a throwable's stack trace mentions the SDK
 * keyword, the other maps SDK event levels onto Sentry levels.
 */
package com.velberia.shiyou.omnisdk.plugin.sentry

import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.entity.EventLevel

import io.sentry.SentryLevel

val OMNI_SDK_KEYWORDS = listOf("omnisdk")

/**
 * A null throwable gives false; frames are matched ignoring case, so "Com.OmniSDK.Foo.run" counts.
 */
fun Throwable?.eventIsRelatedWithOmniSdk() = this?.stackTrace?.any { stack ->
    val content = stack.toString()
    if (DEBUG_MODE) {
        Log.d("OmniSDK=> StackTraceCheck", "[ $content ]")
    }

    OMNI_SDK_KEYWORDS.any { keyword -> content.contains(keyword, ignoreCase = true) }
} ?: false

/**
 * A null level falls back to DEBUG.
 */
fun EventLevel?.toSentryLevel() = when (this) {
    EventLevel.INFO -> SentryLevel.INFO
    EventLevel.WARNING -> SentryLevel.WARNING
    EventLevel.ERROR -> SentryLevel.ERROR
    EventLevel.FATAL -> SentryLevel.FATAL
    else -> SentryLevel.DEBUG
}
