/*
 * SDKInfo is a process-wide singleton that serves SDK settings from two sources that loadConfig
 * installs together: a SDKConfigInfo, read by the typed getters, and a key-value properties map,
 * read by the getValue overloads. Until loadConfig has run, every getter returns a fallback
 * instead of touching the lateinit field. Boolean and Int settings are converted from the config's
 * raw values on each read, so loadConfig must come first for any value to reflect the
 * configuration.
 */
package com.velberia.shiyou.omnisdk.core.config

import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import com.velberia.shiyou.omnisdk.core.entity.InitParams

const val PROJECT_CONFIG = "project_config.json"

object SDKInfo {
    private const val TAG = "SDKInfo# "

    /**
     * Its initialization state is the switch behind isInitialized, so it gates every typed getter
     * below.
     */
    private lateinit var sdkConfig: SDKConfigInfo
    private lateinit var properties: Map<String, Any>
    /**
     * Starts at InitParams.getDefaultValue() and is never touched by loadConfig, so it is usable
     * before configuration is loaded.
     */
    var initParams: InitParams = InitParams.getDefaultValue()
    val omniAppId: String
        get() = if (isInitialized) sdkConfig.omniAppId else ""
    val omniAppKey: String
        get() = if (isInitialized) sdkConfig.omniAppKey else ""
    val omniAppSecret: String
        get() = if (isInitialized) sdkConfig.omniAppSecret else ""
    val omniChannelId: String
        get() = if (isInitialized) sdkConfig.omniChannelId else ""
    val omniChannelName: String
        get() = if (isInitialized) sdkConfig.omniChannelName else ""
    val omniPlanId: String
        get() = if (isInitialized) sdkConfig.omniPlanId else ""
    val omniBuildNumber: String
        get() = if (isInitialized) sdkConfig.omniBuildNumber else ""
    @Deprecated("v2.2.2 使用接口读取")
    val omniPrivacyUrl: String
        get() = if (isInitialized) sdkConfig.omniPrivacyUrl else ""
    fun getOmniChannelForceUpdate(): Boolean {
        return if (isInitialized) sdkConfig.omniChannelForceUpdate.toBoolean() else false
    }

    fun getOmniChannelTestMode(): Boolean {
        return if (isInitialized) sdkConfig.omniChannelTestMode.toBoolean() else false
    }

    fun getOmniChannelDebugMode(): Boolean {
        return if (isInitialized) sdkConfig.omniChannelDebugMode.toBoolean() else false
    }
    val omniIntegratedAccount: Boolean
        get() = if (isInitialized) sdkConfig.omniIntegratedAccount.toBoolean() else false
    val omniChannelAppId: String
        get() = if (isInitialized) sdkConfig.omniChannelAppId else ""
    val omniChannelAppKey: String
        get() = if (isInitialized) sdkConfig.omniChannelAppKey else ""
    val omniChannelAppSecret: String
        get() = if (isInitialized) sdkConfig.omniChannelAppSecret else ""
    val omniPrivacyApi: String
        get() = if (isInitialized) sdkConfig.omniPrivacyApi else ""
    val omniHideEmailButton: Boolean
        get() = if (isInitialized) sdkConfig.omniHideEmailButton.toBoolean() else false
    val omniHideGuestButton: Boolean
        get() = if (isInitialized) sdkConfig.omniHideGuestButton.toBoolean() else false
    val omniHideSdkLoginUI: Boolean
        get() = if (isInitialized) sdkConfig.omniHideSdkLoginUI.toBoolean() else false
    /**
     * The raw value is converted with toInt on each read; before loading, the result is portrait
     * orientation.
     */
    val omniOrientation: Int
        get() = if (isInitialized) sdkConfig.omniOrientation.toInt() else SCREEN_ORIENTATION_PORTRAIT
    val omniNotifyServiceUrl: String
        get() = if (isInitialized) sdkConfig.omniNotifyServiceUrl else ""
    val omniDataSource: String
        get() = if (isInitialized) sdkConfig.omniDataSource else ""

    /**
     * Unlike the other string getters, this one falls back to a fixed host rather than an empty
     * string.
     */
    val omniHostDomain: String
        get() = if (isInitialized) sdkConfig.omniHostDomain else "https://api.gamesdk.example/"

    /***
     * 是否DEBUG环境
     */
    val isDebug: Boolean
        get() = if (isInitialized) sdkConfig.debugMode.toBoolean() else false

    /**
     * The property-reference check lets getters test the lateinit field without reading it, so an
     * early read does not throw.
     */
    private val isInitialized: Boolean
        get() = this::sdkConfig.isInitialized

    /**
     * Each call replaces both the config and the properties map, so a later call fully overrides
     * an earlier one.
     */
    fun loadConfig(sdkConfigInfo: SDKConfigInfo, properties: Map<String, Any>, context: Context) {
        sdkConfig = sdkConfigInfo
        SDKInfo.properties = properties
    }

    /***
     * 从 properties 中获取 键值对，如果没有返回默认值
     */
    fun getValue(key: String, defaultValue: String = ""): String {
        if (key.isEmpty()) {
            return defaultValue
        }
        var value: String? = null
        // An empty-string value counts as absent: with "k" mapped to "", getValue("k", "d")
        // returns "d".
        if (this::properties.isInitialized && properties.isNotEmpty() && properties[key] != null && properties[key] != "") {
            value = properties[key] as String
        }
        if (value == null) value = defaultValue
        return value
    }

    /***
     * 从 properties 中获取 键值对，如果没有返回默认值
     */
    fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        // The default goes through toString and back, so getBooleanValue("k", true) with "k"
        // missing yields true; a stored "TRUE" also yields true, and any value other than "true"
        // in any letter case yields false.
        return getValue(key, defaultValue.toString()).toBoolean()
    }

    /***
     * 获取属性值，当key不存在时，取 属性名为alternates的 值
     */
    fun getValue(key: String, defaultValue: String, vararg alternate: String): String {
        // An empty key returns the default at once, without trying the alternates.
        if (key.isEmpty()) {
            return defaultValue
        }
        var value: String? = null
        if (this::properties.isInitialized && properties.isNotEmpty()) {
            // Unlike the two-argument overload, an empty string stored under key is returned as
            // is; alternates are tried only when key maps to null.
            value = properties[key] as String?
            if (value == null) {
                var existKey: String? = null
                // Alternates are tried in the order given, and the first non-empty one wins: with
                // key "a" missing, "b" empty and "c" set to "x", getValue("a", "d", "b", "c")
                // returns "x".
                for (alternateKey: String in alternate) {
                    val alternateValue: String? = properties[alternateKey] as String?
                    if (alternateValue != null && alternateValue.isNotEmpty()) {
                        existKey = alternateKey
                        break
                    }
                }
                // If the key is absent and no alternate has a non-empty value, defaultValue applies.
                if (existKey != null) value = properties[existKey] as String?
            }
        }
        // This also covers a properties map that was never loaded or is empty.
        if (value == null) value = defaultValue
        return value
    }
}
