/*
 * Reports whether the device runs at least, or exactly, a given API level by comparing
 * Build.VERSION.SDK_INT with a Build.VERSION_CODES constant. Pairs such as greaterEqualM and
 * is23OrHigher perform the same comparison under two names, and the equal variants match one level
 * only. The ChecksSdkIntAtLeast annotations let lint treat code guarded by a true result as
 * running on at least that level.
 */
package com.velberia.shiyou.omnisdk.basic

import android.annotation.SuppressLint
import android.os.Build

import androidx.annotation.ChecksSdkIntAtLeast

internal object PlatformUtils {

    /**
     * Suppresses lint's ObsoleteSdkInt warning, which is raised when a version check is always
     * true for the module's minimum SDK.
     */
    @SuppressLint("ObsoleteSdkInt")
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP)
    fun is21OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    fun is22OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
    fun is23OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.M)
    fun greaterEqualM(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    fun greaterEqualN(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.N)
    fun is24OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    fun greaterEqualO(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    fun is26OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.P)
    fun greaterEqualP(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.P)
    fun is28OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.Q)
    fun greaterEqualQ(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.Q)
    fun is29OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    /**
     * True only on API 29, so a device on API 30 gets false here while greaterEqualQ and
     * is29OrHigher return true.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.Q)
    fun equalQ(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun greaterEqualR(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun is30OrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.R)
    fun equalR(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.R
    }

    /**
     * On an API 31 device this returns true, as does equalS, while equalR and greaterEqualTiramisu
     * return false.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    fun greaterEqualS(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    fun equalS(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.S
    }

    /**
     * TIRAMISU is API 33, so an API 32 device gets false.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.TIRAMISU)
    fun greaterEqualTiramisu(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * Exact match only, so an API 34 device gets false here although greaterEqualTiramisu is true.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.TIRAMISU)
    fun equalTiramisu(): Boolean {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU
    }

}
