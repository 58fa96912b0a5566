/*
 * Checks that RIdUtils.getString finds a string resource by its name, here the app_name of the
 * test build, under the deprecated API.
 */
package com.velberia.shiyou.omnisdk.basic

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun readsAppResourceByName() {
        val context = RuntimeEnvironment.getApplication()
        @Suppress("DEPRECATION")
        assertEquals("OmniSDK", RIdUtils.getString(context, "app_name"))
    }
}
