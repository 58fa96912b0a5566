/*
 * Wraps the Intent extra getters so that any exception thrown while reading an extra gives the
 * default value, or null for object types, instead of reaching the caller; the stack trace is
 * printed only when DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.io.Serializable

fun Intent.getSafeBooleanExtra(name: String, defaultValue: Boolean = false): Boolean {
    return try {
        // A missing key gives defaultValue from the Intent itself; the catch only handles
        // exceptions thrown while reading.
        this.getBooleanExtra(name, defaultValue)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

fun Intent.getSafeStringExtra(name: String, defaultValue: String = ""): String {
    return try {
        // A missing key and a stored null both map to defaultValue, so the result is never null.
        this.getStringExtra(name) ?: defaultValue
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

fun Intent.getSafeIntExtra(name: String, defaultValue: Int = 0): Int {
    return try {
        this.getIntExtra(name, defaultValue)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

fun Intent.getSafeFloatExtra(name: String, defaultValue: Float = 0f): Float {
    return try {
        this.getFloatExtra(name, defaultValue)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

fun Intent.getSafeLongExtra(name: String, defaultValue: Long = 0L): Long {
    return try {
        this.getLongExtra(name, defaultValue)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        defaultValue
    }
}

fun <T: Parcelable> Intent.getSafeParcelableExtra(name: String): T? {
    return try {
        // T is inferred at the call site; null comes back both when the key is absent and when
        // reading throws, so callers cannot tell the two apart.
        this.getParcelableExtra(name)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        null
    }
}

fun Intent.getSafeSerializableExtra(name: String): Serializable? {
    return try {
        // The same rule applies here: an absent key or a caught exception both give null.
        this.getSerializableExtra(name)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        null
    }
}

fun Intent.getSafeBundleExtra(name: String): Bundle? {
    return try {
        // Like the other object getters, this returns null on any exception instead of passing it
        // on.
        this.getBundleExtra(name)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        null
    }
}
