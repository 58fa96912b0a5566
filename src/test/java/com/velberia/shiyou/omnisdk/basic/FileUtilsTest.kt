/*
 * Round-trips a JSON string with a non-ASCII character through FileUtils' write, copy and both
 * read overloads, so a charset mismatch between writing and reading would show as a changed value.
 */
package com.velberia.shiyou.omnisdk.basic

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileUtilsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun writesCopiesAndReadsBack() {
        val src = File(folder.root, "src.json")
        val dest = File(folder.root, "dest.json")
        FileUtils.writeFile("""{"k":"值"}""", src)
        FileUtils.copyFile(src, dest)
        assertEquals("""{"k":"值"}""", FileUtils.readFile(dest))
        assertEquals("""{"k":"值"}""", FileUtils.readFile(dest.inputStream()))
    }
}
