/*
 * Wraps Android SharedPreferences access for the SDK behind one object, so callers read and write
 * typed values by key and file name, optionally passing a Context. Every public method first
 * resolves a SharedPreferences instance through getPreferences, which falls back to the
 * application context when none is given. Only the default SDK file's instance is cached in a
 * shared field. Writes go through an editor that is applied asynchronously. Reads fall back to the
 * caller's default when no preferences could be obtained.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.content.SharedPreferences

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

/**
 * Stateless apart from the cached default-file instance, so calls for any file can be made in any
 * order.
 */
object SharePreferenceUtils {
    private val TAG = "SharePreferenceUtils# "

    // Cached preferences of the default SDK file
    private var sp: SharedPreferences? = null
    internal fun getPreferences(xmlFileName: String, context: Context? = null): SharedPreferences? {
        // Once cached, the default file is returned before the context argument is looked at, so a
        // different context passed later has no effect for that file.
        if (sp != null && xmlFileName == SDK_DEFAULT_SP_FILE_NAME) {
            return sp
        }
        var preferences: SharedPreferences? = null
        try {
            if (context != null) {
                preferences = context.getSharedPreferences(xmlFileName, Context.MODE_PRIVATE)
            } else {
                // With no context, a null autoContext makes the !! throw, which the catch below
                // absorbs; the method then returns null and every caller quietly does nothing or
                // returns its default.
                preferences = ApplicationContextProvider.autoContext!!
                    .getSharedPreferences(xmlFileName, Context.MODE_PRIVATE)
            }
            // Named files other than the default are fetched anew on each call and never stored.
            if (xmlFileName == SDK_DEFAULT_SP_FILE_NAME) {
                sp = preferences
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return preferences
    }

    /**
     * Removes a key/value from SharePreferences
     */
    fun remove(key: String, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME, context: Context? = null) {
        // The safe calls turn a null preferences instance into a silent no-op.
        getPreferences(xmlFileName, context)?.edit()?.apply {
            remove(key)
            apply()
        }
    }

    /**
     * Saves all key/values in SharePreferences
     */
    fun puts(
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME,
        vararg args: Pair<String, Any?>
    ) {
        // All pairs go into one editor and a single apply, so they are written together rather
        // than one by one.
        getPreferences(xmlFileName, context)?.edit()?.apply {
            for (arg in args) {
                val key = arg.first
                val value = arg.second
                // Only String, Int, Long, Float and Boolean are stored; for example ("a", 1.5) is
                // a Double and ("b", null) is null, so both fall to else and are skipped, leaving
                // any existing value for those keys unchanged.
                when (value) {
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Float -> putFloat(key, value)
                    is Boolean -> putBoolean(key, value)
                    else -> Unit
                }
            }
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after sees the new value.
            apply()
        }
    }

    @Deprecated("v3")
    fun puts(xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME, vararg args: Pair<String, Any?>) {
        // Passing null for the context sends the lookup to the application context.
        puts(null, xmlFileName, *args)
    }

    /**
     * Saves a key/value String in SharePreferences
     */
    fun putString(
        key: String,
        value: String,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ) {
        // Each single-value setter opens its own editor, so several calls mean several separate
        // applies.
        getPreferences(xmlFileName, context)?.edit()?.apply {
            putString(key, value)
            apply()
        }
    }

    @Deprecated("v3")
    fun putString(key: String, value: String, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        // Like the other deprecated overloads, this forwards with a null context, relying on the
        // application context being available.
        putString(key, value, null, xmlFileName)
    }

    /**
     * Saves a key/value Int in SharePreferences
     */
    fun putInt(
        key: String,
        value: Int,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ) {
        getPreferences(xmlFileName, context)?.edit()?.apply {
            putInt(key, value)
            apply()
        }
    }

    @Deprecated("v3")
    fun putInt(key: String, value: Int, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        putInt(key, value, null, xmlFileName)
    }

    /**
     * Saves a key/value Long in SharePreferences
     */
    fun putLong(
        key: String,
        value: Long,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ) {
        getPreferences(xmlFileName, context)?.edit()?.apply {
            putLong(key, value)
            apply()
        }
    }

    @Deprecated("v3")
    fun putLong(key: String, value: Long, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        putLong(key, value, null, xmlFileName)
    }

    /**
     * Saves a key/value Float in SharePreferences
     */
    fun putFloat(
        key: String,
        value: Float,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ) {
        getPreferences(xmlFileName, context)?.edit()?.apply {
            putFloat(key, value)
            apply()
        }
    }

    @Deprecated("v3")
    fun putFloat(key: String, value: Float, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        putFloat(key, value, null, xmlFileName)
    }

    /**
     * Saves a key/value Boolean in SharePreferences
     */
    fun putBoolean(
        key: String,
        value: Boolean,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ) {
        getPreferences(xmlFileName, context)?.edit()?.apply {
            putBoolean(key, value)
            apply()
        }
    }

    @Deprecated("v3")
    fun putBoolean(key: String, value: Boolean, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        putBoolean(key, value, null, xmlFileName)
    }

    /**
     * Saves a key/value Set in SharePreferences
     */
    fun putStringSet(
        key: String,
        value: Set<String>,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ) {
        getPreferences(xmlFileName, context)?.edit()?.apply {
            putStringSet(key, value)
            apply()
        }
    }

    @Deprecated("v3")
    fun putStringSet(key: String, value: Set<String>, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME) {
        putStringSet(key, value, null, xmlFileName)
    }

    /**
     * Gets the value of a String key from SharePreferences
     */
    fun getString(
        key: String,
        defaultValue: String,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ): String {
        // The elvis returns defaultValue both when no preferences instance exists and when the
        // lookup yields null.
        return getPreferences(xmlFileName, context)?.getString(key, defaultValue) ?: defaultValue
    }

    @Deprecated("v3")
    fun getString(key: String, defaultValue: String, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): String {
        return getString(key, defaultValue, null, xmlFileName)
    }

    /**
     * Gets the value of a Int key from SharePreferences
     */
    fun getInt(
        key: String,
        defValue: Int,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ): Int {
        // When the file cannot be opened, defValue is returned, the same as for a missing key.
        return getPreferences(xmlFileName, context)?.getInt(key, defValue) ?: defValue
    }

    @Deprecated("v3")
    fun getInt(key: String, defValue: Int, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Int {
        return getInt(key, defValue, null, xmlFileName)
    }

    /**
     * Gets the value of a Long key from SharePreferences
     */
    fun getLong(
        key: String,
        defValue: Long,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ): Long {
        return getPreferences(xmlFileName, context)?.getLong(key, defValue) ?: defValue
    }

    @Deprecated("v3")
    fun getLong(key: String, defValue: Long, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Long {
        return getLong(key, defValue, null, xmlFileName)
    }

    /**
     * Gets the value of a Float key from SharePreferences
     */
    fun getFloat(
        key: String,
        defValue: Float,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ): Float {
        return getPreferences(xmlFileName, context)?.getFloat(key, defValue) ?: defValue
    }

    @Deprecated("v3")
    fun getFloat(key: String, defValue: Float, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Float {
        return getFloat(key, defValue, null, xmlFileName)
    }

    /**
     * Gets the value of a Boolean key from SharePreferences
     */
    fun getBoolean(
        key: String,
        defValue: Boolean,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ): Boolean {
        return getPreferences(xmlFileName, context)?.getBoolean(key, defValue) ?: defValue
    }

    @Deprecated("v3")
    fun getBoolean(key: String, defValue: Boolean, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Boolean {
        return getBoolean(key, defValue, null, xmlFileName)
    }

    /**
     * Gets the value of a Set key from SharePreferences
     */
    fun getStringSet(
        key: String,
        value: Set<String>,
        context: Context? = null,
        xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME
    ): Set<String>? {
        // Unlike the other getters, this returns null rather than the given default when no
        // preferences instance could be obtained.
        return getPreferences(xmlFileName, context)?.getStringSet(key, value)
    }

    @Deprecated("v3")
    fun getStringSet(key: String, value: Set<String>, xmlFileName: String = SDK_DEFAULT_SP_FILE_NAME): Set<String>? {
        return getStringSet(key, value, null, xmlFileName)
    }

    /**
     * Clears the SharePreferences data
     */
    fun clear(xmlFileName: String, context: Context? = null) {
        // This call has no default file name, so the caller must name the file to wipe; the cached
        // default instance stays valid because the clear runs through it.
        getPreferences(xmlFileName, context)?.edit()?.apply {
            clear()
            apply()
        }
    }


    /**
     * @return whether a key exists in SharePreferences
     */
    fun contains(key: String, xmlFileName: String, context: Context? = null): Boolean {
        // Comparing with true maps a null preferences instance to false, the same answer as for a
        // missing key.
        return getPreferences(xmlFileName, context)?.contains(key) == true
    }

    /**
     * @return all data from SharePreferences
     */
    fun getAll(xmlFileName: String, context: Context? = null): Map<String, *>? {
        // Returns null when the file could not be opened, which callers must tell apart from an
        // empty map for an empty file.
        return getPreferences(xmlFileName, context)?.getAll()
    }

}
