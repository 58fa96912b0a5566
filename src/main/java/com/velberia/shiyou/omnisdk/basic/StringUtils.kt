package com.velberia.shiyou.omnisdk.basic

import android.text.Spanned
import androidx.core.text.HtmlCompat
import java.util.Locale

/** The Int this text holds, or [default] when it holds none. */
fun String?.toSafeInt(default: Int = 0): Int = this?.trim()?.toIntOrNull() ?: default

/** The Long this text holds, or [default] when it holds none. */
fun String?.toSafeLong(default: Long = 0L): Long = this?.trim()?.toLongOrNull() ?: default

/**
 * True for placeholder device ids (Android ID, advertising id, OAID): blank, "unknown", "null",
 * or made only of zeros and dashes, such as "00000000-0000-0000-0000-000000000000".
 */
fun String.isDeviceIdIllegal(): Boolean {
    val id = trim()
    return id.isEmpty() ||
        id.equals("unknown", ignoreCase = true) ||
        id.equals("null", ignoreCase = true) ||
        id.all { it == '0' || it == '-' }
}

/** "OmniAccountMainActivity" gives "omni_account_main_activity": an "_" before each inner capital, then lower case. */
fun String?.camelToUnderscore(): String =
    orEmpty().replace(Regex("(?<=.)([A-Z])"), "_$1").lowercase(Locale.ROOT)

/** This text read as HTML, for a TextView or a dialog message. */
fun String.html(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
