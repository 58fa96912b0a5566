@file:JvmName("StringUtilsFunctions")

package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spanned

// Plain-function forms of the String helpers in StringUtils.kt and RIdExtensions.kt, for the callers
// that call them that way. A separate file, so their JVM names do not clash with the extensions.

fun camelToUnderscore(text: String?): String = text.camelToUnderscore()

fun html(text: String): Spanned = text.html()

@Suppress("DEPRECATION")
fun getId(name: String, context: Context): Int = RIdUtils.getId(context, name)

@Suppress("DEPRECATION")
fun getLayoutId(name: String, context: Context): Int = RIdUtils.getLayoutId(context, name)

@Suppress("DEPRECATION")
fun getStyleId(name: String, context: Context): Int = RIdUtils.getStyleId(context, name)

@Suppress("DEPRECATION")
fun getString(name: String, context: Context): String = RIdUtils.getString(context, name)

@Suppress("DEPRECATION")
fun getInt(name: String, context: Context): Int = RIdUtils.getInt(context, name)

@Suppress("DEPRECATION")
fun getDimen(name: String, context: Context): Float = RIdUtils.getDimen(context, name)

@Suppress("DEPRECATION")
fun getDrawable(name: String, context: Context): Drawable? = RIdUtils.getDrawable(context, name)
