package com.velberia.shiyou.omnisdk.basic

import android.content.Context

/**
 * From Java, call DeviceExtensionsKt.getCountryCode(context, withISO3) and pass both arguments.
 */
fun Context.getCountryCode(withISO3: Boolean = false): String =
    DeviceUtils.getCountryCode(this, withISO3)
