/*
 * Checks the string extensions for AES encryption and decryption and for MD5 hashing.
 */
package com.velberia.shiyou.omnisdk.basic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncryptTest {
    @Test
    fun aesRoundTrip() {
        val secret = "p@ss word".toSecretContent()
        assertNotEquals("p@ss word", secret)
        assertEquals("p@ss word", secret.toPlainContent())
        // Decrypting with a different key yields an empty string rather than an exception.
        assertEquals("", AESEncryptUtil.decryptBase64(secret, key = "other key"))
    }

    @Test
    fun md5Hex() {
        // The expected digest is 32 lowercase hex characters.
        assertEquals("5d41402abc4b2a76b9719d911017c592", "hello".md5())
    }
}
