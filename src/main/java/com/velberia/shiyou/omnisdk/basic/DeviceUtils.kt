/*
 * Collects device facts for the SDK: a device id, a country code, the phone model and a language
 * tag. getDeviceId hashes the Android ID, or falls back to a random UUID. getCountryCode asks the
 * SIM first and then the locale configuration. Each lookup returns "" or "unknown" instead of
 * throwing, and prints stack traces only when DEBUG_MODE is set.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import java.util.Locale
import java.util.UUID

object DeviceUtils {
    private const val TAG = "DeviceUtils# "

    private const val UNKNOWN = "unknown"

    /**
     * 通过配置获取国家信息
     */
    private fun getCountryCodeByConfiguration(context: Context, withISO3: Boolean = false): String {
        if (!context.checkNotNull()) return ""
        var countryCode = ""
        try {
            if (PlatformUtils.is24OrHigher()) { //高版本
                if (withISO3) {
                    // isO3Country can throw MissingResourceException when the locale has no
                    // three-letter code. The catch below then returns "" without trying the
                    // two-letter fallback.
                    countryCode = context.resources.configuration.locales[0].isO3Country
                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = context.resources.configuration.locales[0].country
                    }
                } else {
                    countryCode = context.resources.configuration.locales[0].country
                }
            } else { //低版本
                if (!withISO3) {
                    countryCode = context.resources.configuration.locale.country
                } else {
                    countryCode = context.resources.configuration.locale.isO3Country
                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = context.resources.configuration.locale.country
                    }
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return countryCode
    }

    private fun getCountryCodeBySim(context: Context): String {
        if (!context.checkNotNull()) return ""
        var simCountryIso = ""
        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE)
            if (manager != null) {
                // With no SIM the ISO code is empty, so getCountryCode moves on to the
                // configuration lookup.
                simCountryIso = (manager as TelephonyManager).simCountryIso.uppercase(Locale.getDefault())
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return simCountryIso
    }

    private fun getUUID() = UUID.randomUUID().toString()

    fun getAndroidId(context: Context): String {
        // Until isAgreePrivacy() is true this returns UNKNOWN, so getDeviceId hands out random
        // UUIDs.
        if (!context.isAgreePrivacy())
            return UNKNOWN
        if (!context.checkNotNull()) return UNKNOWN
        var androidId: String = UNKNOWN
        try {
            // Values that are empty or rejected by isDeviceIdIllegal() become UNKNOWN as well.
            androidId = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?.takeIf { it.isNotEmpty() && !it.isDeviceIdIllegal() } ?: UNKNOWN
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            return UNKNOWN
        }
        return androidId
    }

    fun getDeviceId(context: Context): String {
        return getAndroidId(context).run {
            // A new UUID is made on every call here, so the id stays the same between calls only
            // when a usable Android ID exists.
            if (this == UNKNOWN) {
                getUUID()
            } else {
                // A null from md5() also falls back to a random UUID.
                this.md5() ?: getUUID()
            }
        }
    }

    fun getCountryCode(context: Context, withISO3: Boolean = false): String {
        if (!context.checkNotNull()) return ""
        return getCountryCodeBySim(context).run {
            this.takeIf { !TextUtils.isEmpty(this) } ?: getCountryCodeByConfiguration(context, withISO3)
        }
    }

    fun getPhoneModel(): String {
        return "${Build.MODEL},${Build.VERSION.RELEASE}"
    }

    fun getLanguage(): String {
        val locale: Locale = if (PlatformUtils.is24OrHigher()) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }
        // Gives strings such as "en-US". A locale with no country gives "en-".
        return "${locale.language.lowercase(Locale.getDefault())}-${locale.country.uppercase(Locale.getDefault())}"
    }
}
