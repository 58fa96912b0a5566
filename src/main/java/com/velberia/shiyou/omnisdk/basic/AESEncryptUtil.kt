/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, exchanging ciphertext as
 * Base64. Every call builds a new Cipher whose key and IV bytes come from the first 16 characters
 * of md5 on the supplied strings, or from the raw strings when md5 returns null. Data streams
 * through an okio cipherSink into a Buffer, and encrypt and decrypt turn any failure into an empty
 * string. The companion functions and the two String extensions use the default key and IV.
 */
package com.velberia.shiyou.omnisdk.basic

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okio.Buffer
import okio.ByteString.Companion.decodeBase64
import okio.buffer
import okio.cipherSink

class AESEncryptUtil(
    private val secretKey: String,
    private val secretIv: String
) {
    private val charsetUtf8: Charset = Charsets.UTF_8

    companion object {
        private const val defaultKey = "YOUR_AES_KEY"
        private const val defaultIv = "YOUR_AES_IV"

        /**
         * A new instance is built per call, so nothing is kept between calls.
         */
        fun encryptBase64(plainContent: String, key: String = defaultKey, iv: String = defaultIv): String =
            AESEncryptUtil(key, iv).encrypt(plainContent)

        fun decryptBase64(secretContent: String, key: String = defaultKey, iv: String = defaultIv): String =
            AESEncryptUtil(key, iv).decrypt(secretContent)
    }

    private fun decryptAes(secretContent: String): String {
        val body = Buffer()

        // Bytes written to the sink pass through the cipher before reaching body; closing it at
        // the end of use finishes the cipher and emits the last block, so body is read only after
        // that.
        val cipherSink = body.cipherSink(getDecryptCipher())

        cipherSink.buffer().use {
            // If secretContent is not valid Base64, decodeBase64 gives null and no ciphertext is
            // written.
            val bytes = secretContent.decodeBase64()
            if (bytes != null) {
                it.write(bytes)
            }
            it.flush()
        }

        return body.readString(charsetUtf8)
    }

    private fun encryptAes(plainContent: String): String {
        val body = Buffer()

        val cipherSink = body.cipherSink(getEncryptCipher())

        cipherSink.buffer().use {
            // For "abc" the 3 UTF-8 bytes are padded to one 16-byte block, so encrypt returns 24
            // Base64 characters.
            val bytes = plainContent.toByteArray(charsetUtf8)
            it.write(bytes)
            it.flush()
        }

        // readByteString drains body, and base64 uses the standard alphabet with padding.
        return body.readByteString().base64()
    }

    private fun getDecryptCipher(): Cipher {

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

        val keySpec = SecretKeySpec(getKeyBytes(), "AES")

        val ivSpec = IvParameterSpec(getIvBytes())

        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

        return cipher
    }

    private fun getEncryptCipher(): Cipher {

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")

        val keySpec = SecretKeySpec(getKeyBytes(), "AES")

        val ivSpec = IvParameterSpec(getIvBytes())

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

        return cipher
    }

    private fun getIvBytes() = (secretIv.md5()?.substring(0, 16) ?: secretIv).toByteArray(charsetUtf8)

    /**
     * With the raw-string fallback the key must be 16, 24 or 32 bytes for init to succeed; any
     * other length throws and surfaces as an empty string from encrypt or decrypt.
     */
    private fun getKeyBytes() = (secretKey.md5()?.substring(0, 16) ?: secretKey).toByteArray(charsetUtf8)

    /**
     * Bad padding, a wrong key or corrupt input all yield an empty string instead of an exception.
     */
    fun decrypt(secretContent: String): String =
        try {
            decryptAes(secretContent)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            ""
        }

    fun encrypt(plainContent: String): String =
        try {
            encryptAes(plainContent)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            ""
        }

}

// Decrypts a Base64 string with the default key and IV
fun String.toPlainContent(): String = AESEncryptUtil.decryptBase64(this)

// Encrypts to a Base64 string with the default key and IV
fun String.toSecretContent(): String = AESEncryptUtil.encryptBase64(this)
