/*
 * Tests how AppUtils.getAppVersionCode reads the version code under Robolectric. The
 * "agreeOmniPrivacy" preference gates the read: the result is empty before consent and the
 * package's code after it. A package name argument picks which installed package is read.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun versionCodeAskedBeforeConsentIsReadAgainAfterIt() {
        SharePreferenceUtils.putBoolean("agreeOmniPrivacy", false, context)
        // Before consent an empty string comes back, and the call after the flag flips must give
        // the real code, so that empty answer must not be kept and reused.
        assertEquals("", AppUtils.getAppVersionCode(context))
        SharePreferenceUtils.putBoolean("agreeOmniPrivacy", true, context)
        assertEquals("1", AppUtils.getAppVersionCode(context))
    }

    @Test
    fun versionCodeIsThatOfThePackageAskedFor() {
        SharePreferenceUtils.putBoolean("agreeOmniPrivacy", true, context)
        // A second package with version code 7 is installed, so the default call (the app's own
        // code, expected as 1) and the named call must give different results.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.other"
            longVersionCode = 7
        })
        assertEquals("1", AppUtils.getAppVersionCode(context))
        assertEquals("7", AppUtils.getAppVersionCode(context, "com.example.other"))
    }
}
