/*
 * Extension functions that resolve Android resources by name at runtime, each delegating to
 * RIdUtils, which searches the context's own package. getErrorString builds a string name from a
 * prefix and the receiver number, and turns any failure into an empty string.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.graphics.drawable.Drawable

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * 获取错误信息的字符串
 * 字符串名称： errorNamePrefix_this
 *
 * 例：errorNamePrefix为：ig_error，this：1001
 * 则字符串名称：ig_error_1001
 *
 * @param errorNamePrefix String 字符串名称前缀
 * @return String
 */
@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun Int.getErrorString(errorNamePrefix: String): String {
    // Stays empty if the name is missing, so callers get "" rather than an exception.
    var result = ""

    try {
        // For example, prefix "net_err" with receiver -2 gives "net_err_-2".
        val resName = "${errorNamePrefix}_$this"
        // A null autoContext throws here from !!, and that is caught below.
        result = resName.getString(ApplicationContextProvider.autoContext!!)
    } catch (e: Exception) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
    } catch (e: Error) {
        // Errors are swallowed as well and only printed in debug mode.
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
    }
    return result
}




@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getId(context: Context): Int {
    // Resources.getIdentifier returns 0 for an unknown name, so a 0 result means not found.
    return RIdUtils.getId(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getStringId(context: Context): Int {
    return RIdUtils.getStringId(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getString(context: Context): String {
    // An unknown name resolves to id 0, and the string lookup then throws.
    return RIdUtils.getString(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getDrawableId(context: Context): Int {
    return RIdUtils.getDrawableId(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getDrawable(context: Context): Drawable? {
    return RIdUtils.getDrawable(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getLayoutId(context: Context): Int {
    return RIdUtils.getLayoutId(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getColor(context: Context): Int {
    return RIdUtils.getColor(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getColorId(context: Context): Int {
    return RIdUtils.getColorId(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getInt(context: Context): Int {
    return RIdUtils.getInt(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getStyleId(context: Context): Int {
    return RIdUtils.getStyleId(context, this)
}


@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getDimen(context: Context): Float {
    // The value is in pixels, already scaled for the device's display metrics.
    return RIdUtils.getDimen(context, this)
}

@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getDimenId(context: Context): Int {
    return RIdUtils.getDimenId(context, this)
}
@Deprecated(message = "废弃：直接使用 R.*.* 的方法")
fun String.getAnimId(context: Context): Int {
    return RIdUtils.getAnimId(context, this)
}
