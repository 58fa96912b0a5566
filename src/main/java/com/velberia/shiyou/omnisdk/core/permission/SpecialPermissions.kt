@file:JvmName("SpecialPermissions")

package com.velberia.shiyou.omnisdk.core.permission

import android.Manifest

/**
 * Permissions granted on a system settings screen rather than by the runtime dialog.
 */
val allSpecialPermissions = setOf(
    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    Manifest.permission.SYSTEM_ALERT_WINDOW,
    Manifest.permission.WRITE_SETTINGS,
    Manifest.permission.MANAGE_EXTERNAL_STORAGE,
    Manifest.permission.REQUEST_INSTALL_PACKAGES,
    Manifest.permission.POST_NOTIFICATIONS,
    Manifest.permission.BODY_SENSORS_BACKGROUND,
)
