/*
 * Image helpers for taking screenshots, decoding bitmaps and saving them to MediaStore. screenshot
 * wraps PixelCopy on API 26 and higher, or the drawing cache below that, in a callback flow that
 * sends one result. Local decoding first checks the file through FileUtils, then decodes through
 * an okio buffer that is closed in a finally block. toUri inserts a media row, writes the bitmap
 * as PNG and, on API 29 and higher, clears the pending flag; if the write fails it deletes the
 * row. The catch blocks here turn errors into a null result and print stack traces only when
 * DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.PixelCopy

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.fetchImage

import java.io.File
import java.io.IOException

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import okio.BufferedSource
import okio.buffer
import okio.source

/**
 *  desc :   图片处理工具类
 */
object ImageUtils {

    private const val TAG = "ImageUtils# "

    /**
     * Bitmap回收方法
     * @param bitmap 要回收的bitmap
     */
    fun recycleBitmap(bitmap: Bitmap?) {
        // Null and already-recycled bitmaps are skipped, and any exception from recycle is
        // swallowed.
        if (bitmap != null && !bitmap.isRecycled) {
            try {
                bitmap.recycle()
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 截屏：API 26及以上利用PixelCopy方法，否则使用DrawingCache
     * 截屏失败时发送null
     */
    @ExperimentalCoroutinesApi
    fun screenshot(activity: Activity, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Flow<Bitmap?> {
        // The flow emits one bitmap, or null if the capture fails, then stays open until the
        // collector cancels it. For an activity that fails the check it emits null and ends.
        return callbackFlow {
            // If activity.checkNotNull() returns false, the flow sends null and closes at once, so
            // a collector using first() gets null.
            if (!activity.checkNotNull()) {
                trySend(null)
                close()
                return@callbackFlow
            }
            val window = activity.window
            val decorView = window.decorView
            // The area to capture is the whole decor view, measured from its top-left corner.
            val rect = Rect(0, 0, decorView.width, decorView.height)
            if (rect.isEmpty) {
                // Before layout the decor view has no size, and no bitmap can be made from it.
                trySend(null)
            } else if (PlatformUtils.is26OrHigher()) {
                // The bitmap is allocated before the copy and filled later; the callback runs on
                // the main looper and sends the filled bitmap on SUCCESS, otherwise null.
                val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), config)
                LogUtils.d(TAG, "rect=$rect")
                PixelCopy.request(window, rect, bitmap, {
                    LogUtils.d(TAG, "PixelCopy result=$it")
                    if (it == PixelCopy.SUCCESS) {
                        trySend(bitmap)
                    } else {
                        trySend(null)
                    }
                }, Handler(Looper.getMainLooper()))
            } else {
                // Below API 26 the drawing-cache overload is called directly inside the producer,
                // and its result is sent, which may be null.
                trySend(screenshot(activity))
            }
            // This block runs once the channel closes or the collector stops, for example after
            // first() has received its value.
            awaitClose {
                LogUtils.d(TAG, "screenshot awaitClose")
                cancel("screenshot fail")
            }
        }
    }

    /**
     * 截取一个Activity的屏幕（基于DrawingCache）
     */
    internal fun screenshot(activity: Activity): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val decorView = activity.window.decorView
            // The cache has to be enabled and built before drawingCache returns a bitmap; a null
            // cache gives a null result.
            decorView.isDrawingCacheEnabled = true
            decorView.buildDrawingCache()
            val cache = decorView.drawingCache
            if (cache == null) {
                return null
            }
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            // This crops off everything above the visible frame, such as the status bar. For
            // example, a cache 1920 tall with rect.top 72 gives a bitmap 1848 rows high,
            // starting at row 72.
            bitmap = Bitmap.createBitmap(
                cache,
                0,
                rect.top,
                cache.width,
                cache.height - rect.top
            )
            LogUtils.d(TAG, "screenshot bitmap = ${bitmap.hashCode()}")
            // The cache is turned off and destroyed only after the cropped bitmap has been made
            // from it.
            decorView.isDrawingCacheEnabled = false
            decorView.destroyDrawingCache()
        } catch (e: Exception) {
            // IllegalArgumentException 等
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return bitmap
    }

    /**
     * 生成 Bitmap
     * @param imageUrl 图片的网络路径
     */
    suspend fun toBitmap(imageUrl: String): Bitmap? {
        // A new HttpClient is created on each call, and fetchImage is called on it with the URL.
        return HttpClient().fetchImage(imageUrl)
    }

    /**
     * 创建bitmap，加载本地文件
     * @param imageFile 本地文件
     */
    fun toBitmap(imageFile: File): Bitmap? {
        // Files that FileUtils.isFileValid rejects are logged and give null without any stream
        // being opened.
        if (!FileUtils.isFileValid(imageFile)) {
            LogUtils.e(TAG, "toBitmap, imageFile is not valid:${imageFile.path}")
            return null
        }
        var buffer: BufferedSource? = null
        var bitmap: Bitmap? = null
        try {
            buffer = imageFile.source().buffer()
            // decodeStream returns null for data it cannot decode, so a null result can also mean
            // the file was read but is not an image.
            bitmap = BitmapFactory.decodeStream(buffer.inputStream())
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } finally {
            // The buffer is closed whether decoding succeeds or throws; it is still null if
            // opening the file failed.
            FileUtils.close(buffer)
        }
        return bitmap
    }

    /**
     * 创建bitmap，加载本地文件
     * @param imagePath 本地文件路径
     */
    fun toBitmapByLocal(imagePath: String): Bitmap? {
        return toBitmap(File(imagePath))
    }

    /**
     * 将bitmap存储到系统相册中
     * @param context  ctx
     * @param bitmap  要存储的bitmap
     * @param title 图片的标题，不传默认为当前毫秒时间戳
     */
    fun toUri(
        context: Context,
        bitmap: Bitmap,
        title: String = System.currentTimeMillis().toString()
    ): Uri? {
        // MediaStore date columns take seconds, so milliseconds are divided by 1000; for example,
        // 5250 ms becomes 5.
        val currentTime = System.currentTimeMillis()
        val imgValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, title)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000)
            put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000)
            if (PlatformUtils.is29OrHigher()) {
                // On API 29 and higher the row gets an expiry 86400000 ms, which is 24 hours,
                // ahead and is marked pending, so it stays hidden until IS_PENDING is cleared
                // below.
                put(MediaStore.Images.Media.DATE_EXPIRES, (currentTime + 86400000) / 1000)
                put(MediaStore.Images.Media.IS_PENDING, true)
                LogUtils.d(TAG, "toUri 29 up, DATE_EXPIRES and IS_PENDING")
            }
        }
        val cr = context.contentResolver
        // insert can return null; uri!! then throws NullPointerException, and the general catch
        // turns that into a null result.
        val uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgValues)
        try {
            cr.openOutputStream(uri!!).use { output ->
                val compressSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output!!)
                if (!compressSuccess) {
                    LogUtils.e(TAG, "toUri compress bitmap into url:$uri fail?")
                    throw IOException("compress fail")
                }
            }
            // 写入完成后，只需要更新'IS_PENDING'的值
            imgValues.clear()
            // Below API 29 no update is made, because IS_PENDING was never set.
            if (PlatformUtils.is29OrHigher()) {
                imgValues.put(MediaStore.Images.Media.IS_PENDING, false)
                // 更新插入媒体文件的状态
                cr.update(uri, imgValues, null, null)
            }
        } catch (e: IOException) {
            // On a write failure the half-created media row is removed, so the gallery does not
            // keep an empty entry, and null is returned.
            uri?.let { cr.delete(it, null, null) }
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            return null
        } catch (e: Exception) {
            // Any other exception, including a null uri or a null output stream, is handled the
            // same way: the row is deleted if it exists and null is returned.
            uri?.let { cr.delete(it, null, null) }
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            return null
        }
        // On success this is the content URI of the saved PNG.
        return uri
    }
}
