/*
 * String hashing and Base64 helpers, each encoding the text as UTF-8 first.
 */
package com.velberia.shiyou.omnisdk.basic

import android.util.Base64

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

import kotlin.text.Charsets

fun String.base64(): String {
    // NO_WRAP keeps the output on a single line.
    val encode = Base64.encode(this.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    return String(encode, Charsets.UTF_8)
}

fun String.md5(): String? {
    return try {
        val messageDigest = MessageDigest.getInstance("MD5")
        val digest = messageDigest.digest(this.toByteArray(StandardCharsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking maps the signed byte to 0..255, and values below 0x10 get a leading zero, so
            // byte -1 becomes "ff" and 10 becomes "0a", giving 32 hex digits.
            val i = b.toInt() and 0xff
            if (i < 0x10) {
                sb.append("0")
            }
            sb.append(Integer.toHexString(i))
        }
        sb.toString()
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
        null
    }
}

/**
 * Falls back to the original string when [defaultValue] is true, otherwise to "".
 */
fun String.md5(defaultValue: Boolean = false): String {
    // md5() with no argument resolves to the nullable overload, because Kotlin prefers the
    // candidate that needs no default arguments.
    return this.md5() ?: if (defaultValue) this else ""
}
