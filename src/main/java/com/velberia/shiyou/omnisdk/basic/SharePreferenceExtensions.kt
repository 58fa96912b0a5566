package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME

/**
 * Renaming this points the SDK at a new, empty file; data in the old file is no longer read.
 */
val SDK_DEFAULT_SP_FILE_NAME = "pref_" + SDK_NAME + "_sdk_default"

private const val AGREE_PRIVACY = "agreeOmniPrivacy"
private const val DEVICE_ID = "omniDeviceId"
private const val ANDROID_ID = "omniAndroidId"
private const val COUNTRY_CODE_LIST = "omniCountryCodeList"

/** Whether the user accepted the privacy agreement (the flag the privacy dialog stores). */
fun Context.isAgreePrivacy(): Boolean = SharePreferenceUtils.getBoolean(AGREE_PRIVACY, false, this)

/** Device id kept in the default settings file ("" until stored). */
var SharePreferenceUtils.deviceId: String
    get() = getString(DEVICE_ID, "")
    set(value) = putString(DEVICE_ID, value)

/** MD5 of the Android ID, kept in the default settings file. */
var SharePreferenceUtils.androidId: String
    get() = getString(ANDROID_ID, "")
    set(value) = putString(ANDROID_ID, value)

/** Country codes (JSON list) kept in the default settings file. */
var SharePreferenceUtils.countryCodeList: String
    get() = getString(COUNTRY_CODE_LIST, "")
    set(value) = putString(COUNTRY_CODE_LIST, value)
