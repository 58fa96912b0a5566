/*
 * Turns a caller's permission maps into a PermissionBuilder. Keys are split into three sets:
 * ordinary requests, special permissions listed in allSpecialPermissions, and permanently denied
 * ones that need guidance. Background location and notifications are moved from special to
 * ordinary, depending on the device version and the app's targetSdkVersion. The per-permission
 * dialog models are then merged into at most one dialog per group, and the builder gets the sets
 * plus these nullable dialogs.
 */
package com.velberia.shiyou.omnisdk.core.permission

import android.Manifest
import android.os.Build

import androidx.fragment.app.FragmentActivity

import com.velberia.shiyou.omnisdk.basic.PlatformUtils
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionModel
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionRationaleModel
import com.velberia.shiyou.omnisdk.core.permission.request.PermissionBuilder

class PermissionMediator(val activity: FragmentActivity) {

    private val tag = "PermissionMediator"

    fun permissions(
        showDialog: Boolean, // 是否显示解释弹窗
        applyPermissions: Map<String, PermissionModel>,
        foreverPermissions: Map<String, PermissionModel>
    ): PermissionBuilder {
        val internalPermission: MutableSet<String>
        val apply: MutableSet<String>
        val irrevocable: MutableSet<String>
        val applyDialogList = mutableSetOf<PermissionRationaleModel>()
        val specialDialogList = mutableSetOf<PermissionRationaleModel>()
        val guideDialogList = mutableSetOf<PermissionRationaleModel>()

        var applyDialog: PermissionRationaleModel? = null
        var specialDialog: PermissionRationaleModel? = null
        var guideDialog: PermissionRationaleModel? = null

        // This is the app's declared target from its manifest, not the device's API level.
        val actualTargetSDK = activity.applicationInfo.targetSdkVersion

        apply = mutableSetOf() // 应用申请权限列表
        internalPermission = mutableSetOf() // 特殊权限
        irrevocable = mutableSetOf() // 永久拒绝权限

        // 按是否为特殊权限分类
        applyPermissions.entries.forEach { applyEntry ->
            val permission = applyEntry.key
            // Special keys from either map share one set, so a key in both maps appears once. A
            // non-special key in both maps lands in apply and in irrevocable.
            if (allSpecialPermissions.contains(permission)) {
                internalPermission.add(permission)
            } else {
                apply.add(permission)
            }
        }
        foreverPermissions.entries.forEach { foreverEntry ->
            val permission = foreverEntry.key
            if (allSpecialPermissions.contains(permission)) {
                internalPermission.add(permission)
            } else {
                irrevocable.add(permission)
            }
        }

        // 安卓版本特殊处理
        // Android 10，或 Android 11 且 targetSdk 低于 30 时，后台位置权限按普通权限申请
        if (internalPermission.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // The && binds tighter than ||. So an Android 11 device with targetSdk 29 moves the
            // permission to apply, while the same device with targetSdk 30 keeps it special.
            if (PlatformUtils.equalQ() ||
                PlatformUtils.equalR() && actualTargetSDK < Build.VERSION_CODES.R
            ) {
                internalPermission.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                // 转为普通权限
                apply.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
        // Android 13 及以上且 targetSdk >= 33 时，通知权限按普通权限申请
        if (internalPermission.contains(Manifest.permission.POST_NOTIFICATIONS)) {
            // Below Android 13, or with a target under 33, notifications stay in the special set.
            if (PlatformUtils.greaterEqualTiramisu() && actualTargetSDK >= Build.VERSION_CODES.TIRAMISU) {
                internalPermission.remove(Manifest.permission.POST_NOTIFICATIONS)
                // 转为普通权限
                apply.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // 合并弹窗信息

        apply.forEach {
            // Dialog text for ordinary requests comes only from applyPermissions. A moved key
            // present only in foreverPermissions adds nothing.
            val model = applyPermissions[it]?.applyDialog ?: return@forEach
            applyDialogList.add(model)
        }

        // Special dialogs are gathered from both maps, so one key can add two models.
        internalPermission.forEach {
            applyPermissions[it]?.specialDialog?.let { applyModel ->
                specialDialogList.add(applyModel)
            }

            val model = foreverPermissions[it]?.specialDialog ?: return@forEach
            specialDialogList.add(model)
        }

        irrevocable.forEach {
            // Guidance dialogs come only from foreverPermissions.
            val model = foreverPermissions[it]?.guideDialog ?: return@forEach
            guideDialogList.add(model)
        }

        // The sets keep insertion order, so title and buttons come from the first model and
        // rationales are joined one per line. For example, rationales "A" and "B" give "A\nB".
        if (showDialog && applyDialogList.isNotEmpty()) {
            applyDialog = PermissionRationaleModel(
                title = applyDialogList.first().title,
                rationale = applyDialogList.map {
                    it.rationale
                }.joinToString("\n"),
                ok = applyDialogList.first().ok,
                cancel = applyDialogList.first().cancel
            )
        }
        // Unlike the apply and guide dialogs, this one is built even when showDialog is false.
        if (specialDialogList.isNotEmpty()) {
            specialDialog = PermissionRationaleModel(
                title = specialDialogList.first().title,
                rationale = specialDialogList.map {
                    it.rationale
                }.joinToString("\n"),
                ok = specialDialogList.first().ok,
                cancel = specialDialogList.first().cancel
            )
        }
        if (showDialog && guideDialogList.isNotEmpty()) {
            guideDialog = PermissionRationaleModel(
                title = guideDialogList.first().title,
                rationale =
                guideDialogList.map { it.rationale }
                    .joinToString("\n"),
                ok = guideDialogList.first().ok,
                cancel = guideDialogList.first().cancel
            )
        }

        // A null dialog tells the builder that its group has no merged text.
        return PermissionBuilder(
            activity,
            apply,
            internalPermission,
            irrevocable,
            applyDialog,
            specialDialog,
            guideDialog
        )
    }
}
