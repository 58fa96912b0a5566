/*
 * Static helpers for checking, creating, deleting, reading, writing and copying files and Android
 * assets, built on okio sources and sinks. Write and copy paths first pass the destination through
 * validCanWrite, which may create an empty file, then open a truncating or appending sink and
 * either write directly or stream through okioWriteAll, which closes both ends. Read paths return
 * an empty string or empty Properties on failure. Most exceptions are swallowed and only printed
 * when DEBUG_MODE is set, but opening sinks or assets outside a try lets FileNotFoundException or
 * IOException reach the caller.
 */
package com.velberia.shiyou.omnisdk.basic

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils

import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Properties

object FileUtils {

    private const val TAG = "FileUtils# "

    @Deprecated("请使用 okio 实现一个数据流操作方法")
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } finally {
            // Always try once more, ignoring any failure
            try {
                closeable?.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * For a BufferedSource argument Kotlin picks this overload over the Closeable one because it
     * is more specific, so okioWriteAll and readFile(InputStream) land here.
     */
    fun close(source: BufferedSource?) {
        try {
            source?.close()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } finally {
            try {
                source?.close()
            } catch (e: Exception) {
            }
        }
    }

    fun close(sink: BufferedSink?) {
        try {
            sink?.close()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } finally {
            try {
                sink?.close()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A missing file is created, and the result of createNewFile is returned as is, without a
     * canWrite check. If creation throws, for example because the parent directory is missing,
     * control falls through to isFile, which is false for a file that still does not exist. An
     * existing directory also gives false. Parent directories are never created here.
     */
    private fun validCanWrite(file: File): Boolean {
        if (!file.exists()) {
            try {
                return file.createNewFile()
            } catch (e: IOException) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            }
        }
        return if (!file.isFile) {
            false
        } else file.canWrite()
    }

    /**
     * Both ends are wrapped in use, and the explicit close calls run first. Since errors from the
     * copy are caught inside the use blocks, the blocks still close again on exit. A failure
     * there, such as a failed flush of the sink, is not caught here.
     */
    private fun okioWriteAll(source: BufferedSource, sink: BufferedSink) {
        source.use { reader ->
            sink.use { writer ->
                try {
                    // writeAll reads the source until it is exhausted; `source` is the same object
                    // as `reader`, and the returned byte count is dropped.
                    writer.writeAll(source)

                    close(reader)
                    close(writer)
                } catch (e: IOException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun isExists(path: String): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }

        // True for directories as well as regular files.
        return File(path).exists()
    }

    fun mkdirs(path: String): Boolean {
        if (TextUtils.isEmpty(path)) {
            LogUtils.e(TAG, "mkdirs # path is null or length = 0")
            return false
        }
        // delete defaults to false, so a regular file already at this path makes the call return
        // false.
        return mkdirs(File(path))
    }

    /**
     * Cases: an existing directory gives true; a missing path is created with any missing parents;
     * an existing non-directory gives false unless delete is set. For example, a file at the path
     * with delete=true is removed and a directory is made in its place.
     */
    fun mkdirs(path: File, delete: Boolean = false): Boolean {
        if (path.isDirectory) {
            return true
        }

        if (!path.exists()) {
            return path.mkdirs()
        }

        if (delete) {
            // If the blocking file cannot be removed, it is left in place and nothing is created.
            if (!path.delete()) {
                return false
            }
            return path.mkdirs()
        }
        return false
    }

    fun deleteFileOrDir(path: String) {
        if (TextUtils.isEmpty(path)) {
            LogUtils.e(TAG, "deleteFileOrDir # path is null or length = 0")
            return
        }
        deleteFileOrDir(File(path))
    }

    /**
     * Depth-first, so children go before their parent, because File.delete only removes empty
     * directories. If listFiles returns null, the children are skipped and the parent's delete
     * fails without notice. No result is reported.
     */
    fun deleteFileOrDir(file: File) {
        if (file.exists()) {
            if (file.isDirectory) {
                file.listFiles()?.forEach {
                    deleteFileOrDir(it)
                }
            }
            file.delete()
        }
    }

    fun writeFile(
        content: String,
        destPath: String,
        append: Boolean = false,
    ) {
        if (TextUtils.isEmpty(destPath)) {
            LogUtils.e(TAG, "writeFile # destPath is null or length = 0")
            return
        }
        writeFile(content, File(destPath), append)
    }

    fun writeFile(
        content: String,
        destFile: File,
        append: Boolean = false,
    ) {
        // Empty content returns before validCanWrite, so no file is created and an existing one is
        // not truncated.
        if (TextUtils.isEmpty(content)) {
            LogUtils.e(TAG, "writeFile # content is null or length = 0")
            return
        }

        if (!validCanWrite(destFile)) {
            LogUtils.e(TAG, "writeFile # can not write this file, path is %s", destFile.path)
            return
        }

        try {
            // use closes the sink, which flushes the buffered UTF-8 bytes; write or flush failures
            // land in the catches below.
            destFile.sink(append).buffer().use { destSink ->
                destSink.writeUtf8(content)
            }
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The stream is wrapped and closed by okioWriteAll only when the destination check passes; on
     * the early return it stays open for the caller. Opening the sink is outside any try, so
     * FileNotFoundException propagates.
     */
    @Throws(FileNotFoundException::class)
    fun writeFile(
        inputStream: InputStream,
        destFile: File,
        append: Boolean = false,
    ) {
        if (!validCanWrite(destFile)) {
            LogUtils.e(TAG, "writeFile # can not write this file, path is %s", destFile.path)
            return
        }

        val source = inputStream.source().buffer()
        val destSink = destFile.sink(append).buffer()
        okioWriteAll(source, destSink)
    }

    /**
     * There is no empty check here, so an empty array with append=false truncates an existing file
     * to zero length.
     */
    fun writeFile(
        bytes: ByteArray,
        destFile: File,
        append: Boolean = false,
    ) {
        if (!validCanWrite(destFile)) {
            LogUtils.e(TAG, "writeFile # can not write this file, path is %s", destFile.path)
            return
        }

        try {
            destFile.sink(append).buffer().use { destSink ->
                destSink.write(bytes)
            }
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    fun isFileValid(file: File): Boolean {
        // A zero-length file fails the length test, so readFile returns "" for it and
        // copyFile(File, File) refuses it as a source.
        if (file.exists() && file.isFile && file.length() > 0 && file.canRead()) {
            return true
        }

        return false
    }

    fun isFileValid(path: String): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }
        return isFileValid(File(path))
    }

    @SuppressLint("RestrictedApi")
    @Throws(FileNotFoundException::class)
    fun copyFile(inputStream: InputStream, destFile: File, append: Boolean = false) {
        if (!validCanWrite(destFile)) {
            LogUtils.e(TAG, "copyFile # can not write this file, path is %s", destFile.path)
            return
        }

        val source = inputStream.source().buffer()
        val destSink = destFile.sink(append).buffer()
        okioWriteAll(source, destSink)
    }

    @Throws(FileNotFoundException::class)
    fun copyFile(srcFile: File, destFile: File) {
        if (!isFileValid(srcFile)) {
            LogUtils.e(TAG, "copyFile # can not read src file, path is %s", srcFile.path)
            return
        }

        if (!validCanWrite(destFile)) {
            LogUtils.e(TAG, "copyFile # can not write this file, path is %s", destFile.path)
            return
        }

        val source = srcFile.source().buffer()
        val destSink = destFile.sink(false).buffer()
        okioWriteAll(source, destSink)
    }

    @Throws(IOException::class)
    fun copyAssetsFile(context: Context, assetFileName: String, destFile: File) {
        if (TextUtils.isEmpty(assetFileName)) {
            LogUtils.e(TAG, "copyAssetsFile # assetFileName is null or length = 0")
            return
        }

        if (!validCanWrite(destFile)) {
            LogUtils.e(TAG, "copyAssetsFile # can not write this file, path is %s", destFile.path)
            return
        }

        val inputStream = context.assets.open(assetFileName)
        copyFile(inputStream, destFile)
    }

    /**
     * Reads the whole file into memory as UTF-8. Since isFileValid rejects empty files, an empty
     * result signals a rejected file or a failed read.
     */
    fun readFile(file: File): String {
        var result = ""
        if (!isFileValid(file)) {
            LogUtils.e(TAG, "readFile # can not read this file, path is %s", file.path)
            return result
        }

        try {
            file.source().buffer().use { source ->
                result = source.readUtf8()
            }
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }

        return result
    }

    /**
     * The source is closed only after readUtf8 returns; if reading throws, the jump to the catch
     * skips the close, and the stream is not closed here.
     */
    fun readFile(inputStream: InputStream): String {
        var result = ""

        try {
            val source = inputStream.source().buffer()
            result = source.readUtf8()
            close(source)
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }

        return result
    }

    /**
     * Unlike copyAssetsFile, the asset is opened inside the try, so a missing asset is swallowed
     * and gives "".
     */
    fun readFileFromAssets(context: Context, assetFileName: String): String {
        var result = ""
        if (!context.checkNotNull(true)) {
            LogUtils.e(TAG, "readFileFromAssets # context is null or finishing")
            return result
        }
        if (TextUtils.isEmpty(assetFileName)) {
            LogUtils.e(TAG, "readFileFromAssets # assetFileName is null or length = 0")
            return result
        }

        try {
            val inputStream = context.assets.open(assetFileName)
            inputStream.source().buffer().use { source ->
                result = source.readUtf8()
            }
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }

        return result
    }

    @SuppressLint("RestrictedApi")
    fun readPropertiesFromAssets(context: Context, assetFileName: String): Properties {
        val properties = Properties()
        if (!context.checkNotNull(true)) {
            LogUtils.e(TAG, "readPropertiesFromAssets # context is null or finishing")
            return properties
        }
        if (TextUtils.isEmpty(assetFileName)) {
            LogUtils.e(TAG, "readPropertiesFromAssets # assetFileName is null or length = 0")
            return properties
        }

        try {
            context.assets.open(assetFileName).use { inputStream ->
                properties.load(inputStream)
            }
        } catch (e: IOException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }

        return properties
    }
}
