/*
 * Hosts a permission request inside its own FragmentActivity. onCreate decodes the two permission
 * maps and two flags from the launching Intent, runs the request through PermissionHelper with
 * this activity as host, and reports back only over OmniBus because no callback can cross the
 * Intent. The activity finishes as soon as the result is posted.
 */
package com.velberia.shiyou.omnisdk.core.permission.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.postPermissionResult
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionModel

/**
 * Transparent host for a request made from an Activity that is not a FragmentActivity. Reads the
 * extras PermissionManager writes, requests, posts the result on the bus and closes.
 */
class PermissionActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The TypeToken keeps the generic type, so Gson builds PermissionModel values instead of
        // untyped nested maps.
        val type = object : TypeToken<Map<String, PermissionModel>>() {}.type
        // Gson.fromJson returns null for a null string, so a missing extra yields an empty map
        // rather than a crash.
        val apply: Map<String, PermissionModel> =
            Gson().fromJson(intent.getStringExtra(PermissionHelper.PERMISSION_APPLY), type) ?: emptyMap()
        val forever: Map<String, PermissionModel> =
            Gson().fromJson(intent.getStringExtra(PermissionHelper.PERMISSION_DENIED), type) ?: emptyMap()
        // Both flags read as false when the extra is absent.
        val showDialog = intent.getBooleanExtra(PermissionHelper.PERMISSION_SHOW_DIALOG, false)
        val internal = intent.getBooleanExtra(PermissionHelper.PERMISSION_INTERNAL, false)
        PermissionHelper.init(this).permissions(showDialog, apply, forever).request(object : RequestCallback {
            override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                // internal is passed through to the bus unchanged with the result lists.
                OmniBus.postPermissionResult(allGranted, grantedList, deniedList, internal)
                // The activity finishes only after the result is posted, so it stays in front
                // while the request dialogs are up.
                finish()
            }
        })
    }
}
