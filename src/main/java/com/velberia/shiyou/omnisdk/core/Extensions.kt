/*
 * Persists privacy, asset-copy, OAID and cps-channel values through SharePreferenceUtils under
 * private keys, and each getter falls back to false or an empty string when nothing was stored.
 * The cps channel is also held in a file-level variable that getCpsOriginal fills lazily and
 * setCpsOriginal updates, so both functions share that cache. The remaining members build the
 * project config file path and the HTTP user agent from SDKInfo, the app build and device values.
 */
package com.velberia.shiyou.omnisdk.core

import android.content.Context
import android.os.Build

import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.config.SDKInfo

import java.io.File

fun SharePreferenceUtils.hasOmniPrivacy(context: Context): Boolean {
    return getBoolean(HAS_OMNI_PRIVACY, false, context)
}

fun SharePreferenceUtils.setHasOmniPrivacy(context: Context, hasPrivacy: Boolean) {
    putBoolean(HAS_OMNI_PRIVACY, hasPrivacy, context)
}

/**
 * Reads a key separate from the one hasOmniPrivacy uses, so the two flags are stored and cleared
 * independently.
 */
fun SharePreferenceUtils.isShowedPrivacyAgreement(context: Context): Boolean {
    return SharePreferenceUtils.getBoolean(OMNI_AGREE_PRIVACY, false, context)
}

fun SharePreferenceUtils.setShowPrivacyAgreement(context: Context, showed: Boolean) {
    SharePreferenceUtils.putBoolean(OMNI_AGREE_PRIVACY, showed, context)
}

fun SharePreferenceUtils.getOmniPrivacyContent(context: Context): String {
    return getString(OMNI_PRIVACY_CONTENT, "", context)
}

fun SharePreferenceUtils.setOmniPrivacyContent(context: Context, html: String) {
    putString(OMNI_PRIVACY_CONTENT, html, context)
}

fun SharePreferenceUtils.getCopyAssetsToFiles(context: Context): String {
    return getString(copyAssetsToFiles, "", context)
}

fun SharePreferenceUtils.setCopyAssetsToFiles(context: Context, appVersion: String) {
    putString(copyAssetsToFiles, appVersion, context)
}

fun SharePreferenceUtils.getOAId(context: Context): String {
    return getString(OAID, "", context)
}

fun SharePreferenceUtils.setOAId(context: Context, oaid: String) {
    putString(OAID, oaid, context)
}

// Cached cps channel, loaded from preferences on first read
private var mCpsChannel = ""

/**
 * An empty stored value is not cached, so until a non-empty channel is saved each call reads
 * preferences again.
 */
fun SharePreferenceUtils.getCpsOriginal(context: Context): String {
    if (mCpsChannel.isEmpty()) {
        mCpsChannel = getString(OMNI_CPS_ORIGINAL, "", context)
    }
    return mCpsChannel
}

/**
 * An empty cps is still written to preferences but leaves the cache untouched, so a channel cached
 * earlier in the process is still returned by getCpsOriginal.
 */
fun SharePreferenceUtils.setCpsOriginal(context: Context, cps: String) {
    if (cps.isNotEmpty()) {
        mCpsChannel = cps
    }
    putString(OMNI_CPS_ORIGINAL, cps, context)
}

fun getProjectFile(context: Context): File {
    return File("${context.filesDir}/project_config.json")
}

val omniUserAgent: String
    get() {
        // Throws NullPointerException if no application context has been provided yet.
        val context = ApplicationContextProvider.autoContext!!
        return "omni-sdk-android/$SDK_VERSION (${SDKInfo.omniAppId}) app/${context.packageName}/${AppUtils.getAppVersionName(context)} (${SDKInfo.omniChannelName}) os/android/${Build.VERSION.RELEASE} (${Build.BRAND}; ${Build.MODEL})"
    }

private const val HAS_OMNI_PRIVACY = "has_omni_privacy"

private const val OMNI_AGREE_PRIVACY = "agreeOmniPrivacy"

private const val OMNI_PRIVACY_CONTENT = "omni_privacy_content"

private const val copyAssetsToFiles = "copyAssetsToFiles"

private const val OAID = "oaid"

private const val OMNI_CPS_ORIGINAL = "omni_cps_original"
