/*
 * Runs runtime permission requests through one of two routes: PermissionHelper when the caller is
 * a FragmentActivity, or an Intent that starts PermissionActivity for a plain Activity. Both
 * routes first use filterApply to sort every requested permission by its current status into a
 * to-ask map and a denied-forever map. If both maps come back empty, the callback fires at once
 * and no request is made. For internal plain-Activity requests, the callback is kept in mCallback
 * and this object registers on OmniBus, and onPermissionResult later decodes the JSON result event
 * and forwards it.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.permission.PermissionStatus
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionModel
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionRequestModel
import com.velberia.shiyou.omnisdk.core.permission.setPermissionTimeLimit
import com.velberia.shiyou.omnisdk.core.permission.ui.PermissionActivity

object PermissionManager {
    private const val TAG = "PermissionManager# "

    /**
     * This is shared across calls. The internal plain-Activity path sets it and the non-internal
     * path clears it, so only the most recent bus-delivered request gets its result.
     */
    private var mCallback: RequestCallback? = null

    /**
     * Mirrors the JSON payload of the internal_permission_result event, so the SerializedName keys
     * must match the sender's field names.
     */
    data class PermissionResultModel(
        @SerializedName("allGranted")
        val allGranted: Boolean,
        @SerializedName("deniedList")
        val deniedList: List<String>,
        @SerializedName("grantedList")
        val grantedList: List<String>
    )
    /**
     * Fills the caller-owned maps, keyed by permission name, with each permission's
     * PermissionModel. It returns true only after it has already invoked the callback, which tells
     * the caller not to start a request.
     */
    private fun filterApply(
        model: PermissionRequestModel,
        activity: Activity,
        applyList: MutableMap<String, PermissionModel>,
        foreverList: MutableMap<String, PermissionModel>,
        callback: RequestCallback
    ): Boolean {
        val allGrantedList = mutableListOf<String>()
        val allList = mutableListOf<String>()
        model.permissions.forEach { pm ->//一个权限中的组遍历
            pm.group.forEach { p ->//一个组中的多个权限遍历
                allList.add(p)
                when (PermissionHelper.getPermissionGrantedStatus(activity, p)) {
                    PermissionStatus.UnApply -> {
                        // If a permission appears in several groups, the last group's
                        // PermissionModel overwrites the earlier ones under the same key.
                        applyList[p] = pm
                    }

                    // A permission denied once is asked again. DeniedForever permissions go to
                    // their own map so the request step can handle them separately.
                    PermissionStatus.DeniedOnce -> {
                        applyList[p] = pm
                    }

                    PermissionStatus.DeniedForever -> {
                        foreverList[p] = pm
                    }

                    PermissionStatus.Granted -> {
                        allGrantedList.add(p)
                    }

                    // Unknown and the "48" states are neither asked for nor granted.
                    else -> {}
                }
            }
        }
        if (applyList.isEmpty() && foreverList.isEmpty()) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "applyList-foreverList is empty, request finish.")
            // This branch is reached when every permission is either granted or in a status the
            // when ignores. Because duplicates land in both lists, comparing the sizes is enough
            // to decide.
            if (allList.size == allGrantedList.size) {
                callback.onResult(true, allGrantedList, emptyList())
            } else {
                callback.onResult(
                    false,
                    allGrantedList,
                    allList - allGrantedList.toSet()
                )
            }
            return true
        }

        return false
    }

    @OmniSubscribe(eventType = "internal_permission_result")
    fun onPermissionResult(permissionJson: String) {
        var permissionResultModel: PermissionResultModel? = null
        try {
            val type = object : TypeToken<PermissionResultModel>() {}.type
            // A parse failure is swallowed, with the stack trace printed only in debug, which
            // leaves the model null so that no callback fires.
            permissionResultModel = Gson().fromJson<PermissionResultModel>(permissionJson, type)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        permissionResultModel?.apply {
            // If mCallback was cleared by a later non-internal request, the result is dropped.
            mCallback?.onResult(allGranted, grantedList, deniedList)
        }
    }

    fun requestPermissions(
        activity: FragmentActivity,
        requestModel: PermissionRequestModel,
        callback: RequestCallback
    ) {
        val applyList = mutableMapOf<String, PermissionModel>()
        val foreverList = mutableMapOf<String, PermissionModel>()
        val finish = filterApply(requestModel, activity, applyList, foreverList, callback)
        if (!finish) {
            // The time limit is stored only when a real request is about to run.
            SharePreferenceUtils.setPermissionTimeLimit(activity, requestModel.timeLimit)
            PermissionHelper.init(activity)
                .permissions(
                    requestModel.showDialog, applyList, foreverList
                ).request(object : RequestCallback {
                    override fun onResult(
                        allGranted: Boolean,
                        grantedList: List<String>,
                        deniedList: List<String>
                    ) {
                        callback.onResult(allGranted, grantedList, deniedList)
                    }
                })
        }
    }

    fun requestPermissions(
        activity: Activity,
        requestModel: PermissionRequestModel,
        callback: RequestCallback,
        internal: Boolean = false
    ) {
        // The FragmentActivity route ignores internal and never touches mCallback or the OmniBus
        // registration.
        if (activity is FragmentActivity)
            requestPermissions(activity, requestModel, callback)
        else {
            if (internal) {
                mCallback = callback
                // The registration happens before filterApply, so it stays in place even when
                // filterApply finishes early and calls the callback directly.
                OmniBus.register(this)
            } else {
                mCallback = null
            }
            val applyList = mutableMapOf<String, PermissionModel>()
            val foreverList = mutableMapOf<String, PermissionModel>()
            val finish = filterApply(requestModel, activity, applyList, foreverList, callback)
            if (!finish) {
                SharePreferenceUtils.setPermissionTimeLimit(activity, requestModel.timeLimit)
                val intent = Intent(activity, PermissionActivity::class.java)
                // Both maps travel to PermissionActivity as JSON strings in Intent extras, under
                // PermissionHelper's key constants.
                intent.putExtra(
                    PermissionHelper.PERMISSION_APPLY,
                    Gson().toJson(applyList)
                )
                intent.putExtra(
                    PermissionHelper.PERMISSION_DENIED,
                    Gson().toJson(foreverList)
                )
                intent.putExtra(
                    PermissionHelper.PERMISSION_SHOW_DIALOG,
                    requestModel.showDialog
                )
                // The flag is passed along with the Intent because the bus route through
                // onPermissionResult applies only to internal requests.
                intent.putExtra(PermissionHelper.PERMISSION_INTERNAL, internal)
                activity.startSafeActivity(intent)
            }
        }
    }
}
