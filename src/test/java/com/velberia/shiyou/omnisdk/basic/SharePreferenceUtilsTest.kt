/*
 * Stores a string and a long in the SDK's default preferences file, reads them back with defaults
 * that differ from the stored values, and removes one key.
 */
package com.velberia.shiyou.omnisdk.basic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharePreferenceUtilsTest {
    @Test
    fun storesReadsAndRemovesSettings() {
        val context = RuntimeEnvironment.getApplication()
        SharePreferenceUtils.putString("token", "abc", context)
        SharePreferenceUtils.putLong("time", 9L, context)
        assertEquals("abc", SharePreferenceUtils.getString("token", "", context))
        assertEquals(9L, SharePreferenceUtils.getLong("time", 0L, context))
        // remove is given only the key, while contains names SDK_DEFAULT_SP_FILE_NAME, so the
        // check passes only if remove's default file is that same file.
        SharePreferenceUtils.remove("token", context = context)
        assertFalse(SharePreferenceUtils.contains("token", SDK_DEFAULT_SP_FILE_NAME, context))
    }
}
