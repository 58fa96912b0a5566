/*
 * Extension functions that forward image work to ImageUtils: taking a screenshot of an activity,
 * loading a local or remote image into a Bitmap, saving a Bitmap to the gallery, and converting
 * between File, Uri and String.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.File

import kotlinx.coroutines.flow.first

/**
 * 截取当前Activity的屏幕
 */
suspend fun Activity.screenshot(): Bitmap? {
    // first() takes the one value the flow sends, a bitmap or null, and then cancels the flow,
    // which runs its awaitClose block.
    return ImageUtils.screenshot(this, Bitmap.Config.ARGB_8888).first()
}

/**
 * 创建bitmap，加载本地文件
 */
fun File.toBitmap(): Bitmap? {
    return ImageUtils.toBitmap(this)
}

/**
 * 创建bitmap，加载本地文件（字符串为本地文件路径）
 */
fun String.toBitmapByLocal(): Bitmap? {
    return ImageUtils.toBitmapByLocal(this)
}

/**
 * uri转File
 * @return File
 */
fun Uri.toFile(): File {
    // Only file-scheme URIs are accepted; a content URI throws IllegalArgumentException here, and
    // a null path throws the same type on the next line.
    require(this.scheme == ContentResolver.SCHEME_FILE) { "Uri lacks 'file' scheme: $this" }
    return File(path ?: throw IllegalArgumentException("Uri path is null: ${this}"))
}

/**
 * file转Uri
 * @return Uri
 */
fun File.toUri(): Uri {
    return Uri.fromFile(this)
}

/**
 * 将Bitmap存储到系统相册
 * @param title 图片的标题，不传默认为当前毫秒时间戳
 */
fun Bitmap.toUri(
    context: Context,
    title: String = System.currentTimeMillis().toString()
): Uri? {
    return ImageUtils.toUri(context, this, title)
}

/**
 * 从网络地址生成Bitmap
 * @return Bitmap?
 */
suspend fun String.toBitmap(): Bitmap? {
    return ImageUtils.toBitmap(this)
}

fun String.toUri(): Uri {
    return Uri.parse(this)
}
