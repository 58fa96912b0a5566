@file:JvmName("SharePreferenceUtilsKt")

package com.velberia.shiyou.omnisdk.basic

import com.velberia.shiyou.omnisdk.basic.build.SDK_NAME

/**
 * Renaming this points the SDK at a new, empty file; data in the old file is no longer read.
 */
val SDK_DEFAULT_SP_ILE_NAME = "pref_" + SDK_NAME + "_sdk_default"
