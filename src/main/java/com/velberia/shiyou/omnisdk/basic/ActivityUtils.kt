/*
 * Guards activity launches with null and finishing checks and swallows any Throwable from the
 * launch, printing it only in DEBUG_MODE. In DEBUG_MODE the checks throw IllegalArgumentException
 * on a null receiver, while other builds just get false.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * noDebug skips the debug-mode require, so a null context then only yields false.
 */
internal fun Context?.checkNotNull(noDebug: Boolean = false): Boolean {
    if (!noDebug && DEBUG_MODE) {
        require(this != null) {
            "ActivityUtils#.checkNotNull: context can't be null"
        }
    }
    return this != null
}

fun Activity?.checkNotNull(): Boolean {
    if (DEBUG_MODE) {
        require(this != null) {
            "ActivityUtils#.checkNotNull: activity can't be null"
        }
    }
    // A finishing activity also counts as unusable, so no launch is attempted from it.
    return this != null && !this.isFinishing
}


fun Activity.startSafeActivity(intent: Intent) {
    if (checkNotNull()) {
        try {
            this.startActivity(intent)
        } catch (throwable: Throwable) {
            if (DEBUG_MODE) {
                throwable.printStackTrace()
            }
        }
    }
}

fun Activity.startSafeActivityForResult(intent: Intent, requestCode: Int) {
    if (checkNotNull()) {
        try {
            this.startActivityForResult(intent, requestCode)
        } catch (throwable: Throwable) {
            if (DEBUG_MODE) {
                throwable.printStackTrace()
            }
        }
    }
}

/**
 * Chosen only when the static receiver type is not Activity; an Activity receiver resolves to the
 * overload above.
 */
fun Context.startSafeActivity(intent: Intent) {
    if (checkNotNull()) {
        try {
            // Launching from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK; the flag is
            // added to the caller's own Intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(intent)
        } catch (throwable: Throwable) {
            if (DEBUG_MODE) {
                throwable.printStackTrace()
            }
        }
    }
}
