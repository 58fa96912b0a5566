package com.velberia.shiyou.omnisdk.basic

/** Name of the request parameter that carries the signature. */
private const val SIGN_KEY = "sign"

/**
 * With [isSign], a copy of these request parameters plus "sign": the MD5 (hex) of the other
 * non-null parameters sorted by name and joined as "name=value&name=value" (values as sent, by
 * toString). Without it, the parameters unchanged.
 */
fun Map<String, Any?>.sign(isSign: Boolean): Map<String, Any?> {
    if (!isSign) return this
    val content = filter { it.key != SIGN_KEY && it.value != null }
        .toSortedMap()
        .entries
        .joinToString("&") { "${it.key}=${it.value}" }
    return this + (SIGN_KEY to content.md5())
}
