package com.velberia.shiyou.omnisdk.basic.cps

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the CPS channel stamped into the installed APK: first from the APK Signing Block (entry
 * id 0x881155ff, the UTF-8 channel), else from the zip comment (channel, 2-byte length, magic).
 * Returns null when the APK carries no channel.
 */
object ChannelReaderUtil {

    private const val CHANNEL_BLOCK_ID = 0x881155ff.toInt()
    private const val V1_MAGIC = "ltlovezh"
    private const val EOCD_SIGNATURE = 0x06054b50
    private const val EOCD_MIN_SIZE = 22
    private const val SIGNING_BLOCK_MAGIC = "APK Sig Block 42"

    @JvmStatic
    fun getChannel(context: Context): String? {
        val apk = context.applicationInfo?.sourceDir?.let { File(it) } ?: return null
        if (!apk.isFile) return null
        return try {
            RandomAccessFile(apk, "r").use { file ->
                val eocd = findEocd(file) ?: return null
                readFromSigningBlock(file, eocd) ?: readFromComment(file, eocd)
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Offset of the End of Central Directory record, searching back over a comment of up to 64 KB. */
    private fun findEocd(file: RandomAccessFile): Long? {
        val length = file.length()
        if (length < EOCD_MIN_SIZE) return null
        val maxBack = minOf(length, (EOCD_MIN_SIZE + 0xffff).toLong())
        val buffer = ByteArray(maxBack.toInt())
        file.seek(length - maxBack)
        file.readFully(buffer)
        val bb = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN)
        for (i in buffer.size - EOCD_MIN_SIZE downTo 0) {
            if (bb.getInt(i) == EOCD_SIGNATURE) {
                val commentLength = bb.getShort(i + 20).toInt() and 0xffff
                if (i + EOCD_MIN_SIZE + commentLength == buffer.size) return length - maxBack + i
            }
        }
        return null
    }

    private fun readFromComment(file: RandomAccessFile, eocd: Long): String? {
        file.seek(eocd + 20)
        val commentLength = java.lang.Short.reverseBytes(file.readShort()).toInt() and 0xffff
        val magic = V1_MAGIC.toByteArray(Charsets.UTF_8)
        if (commentLength < magic.size + 2) return null
        val comment = ByteArray(commentLength)
        file.readFully(comment)
        val tail = comment.copyOfRange(commentLength - magic.size, commentLength)
        if (!tail.contentEquals(magic)) return null
        val lengthAt = commentLength - magic.size - 2
        val channelLength = ByteBuffer.wrap(comment, lengthAt, 2).order(ByteOrder.LITTLE_ENDIAN).short.toInt() and 0xffff
        if (channelLength <= 0 || channelLength > lengthAt) return null
        return String(comment, lengthAt - channelLength, channelLength, Charsets.UTF_8)
    }

    private fun readFromSigningBlock(file: RandomAccessFile, eocd: Long): String? {
        // The central directory offset is at EOCD + 16; the signing block ends right before it.
        file.seek(eocd + 16)
        val cdOffset = Integer.reverseBytes(file.readInt()).toLong() and 0xffffffffL
        if (cdOffset < 32) return null
        val footer = ByteArray(24)
        file.seek(cdOffset - 24)
        file.readFully(footer)
        val fb = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN)
        if (String(footer, 8, 16, Charsets.US_ASCII) != SIGNING_BLOCK_MAGIC) return null
        val blockSize = fb.getLong(0)
        val blockStart = cdOffset - blockSize - 8
        if (blockSize < 24 || blockStart < 0 || blockSize > Int.MAX_VALUE) return null
        // Pairs lie between the leading size field and the footer: (8-byte length, 4-byte id, value).
        val pairs = ByteArray((blockSize - 24).toInt())
        file.seek(blockStart + 8)
        file.readFully(pairs)
        val pb = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN)
        while (pb.remaining() >= 12) {
            val pairLength = pb.long
            if (pairLength < 4 || pairLength > pb.remaining()) return null
            val next = pb.position() + pairLength.toInt()
            if (pb.int == CHANNEL_BLOCK_ID) {
                val value = ByteArray(pairLength.toInt() - 4)
                pb.get(value)
                return String(value, Charsets.UTF_8).takeIf { it.isNotEmpty() }
            }
            pb.position(next)
        }
        return null
    }
}
