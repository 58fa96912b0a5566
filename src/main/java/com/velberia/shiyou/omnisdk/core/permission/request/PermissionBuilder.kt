/*
 * Turns three permission sets and up to three optional dialog texts into one PermissionX request.
 * request wires the dialogs into the builder, runs it and, in the result handler, rewrites each
 * permission's stored record before the caller's callback runs. The builder does not touch the
 * three sets, so which set a permission came from decides how its denial is recorded.
 */
package com.velberia.shiyou.omnisdk.core.permission.request

import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.core.permission.clearPermissionGrantedStatus
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionRationaleModel
import com.velberia.shiyou.omnisdk.core.permission.setPermissionsStatusDenied
import com.velberia.shiyou.omnisdk.core.permission.setPermissionsStatusLimited

/**
 * Runs one request through PermissionX: the apply dialog (if any) before the system request, the
 * special dialog before a settings screen, the guide dialog for permissions denied for good.
 * The outcome is recorded for PermissionHelper.getPermissionGrantedStatus, then handed on.
 */
class PermissionBuilder(
    private val activity: FragmentActivity,
    private val normalPermissions: MutableSet<String>,
    private val specialPermissions: MutableSet<String>,
    private val irrevocablePermissions: MutableSet<String>,
    private val applyDialog: PermissionRationaleModel?,
    private val specialDialog: PermissionRationaleModel?,
    private val guideDialog: PermissionRationaleModel?,
) {

    /**
     * Set plus set is a union, so a permission listed in several sets is requested once.
     */
    fun request(callback: RequestCallback) {
        val permissions = (normalPermissions + specialPermissions + irrevocablePermissions).toList()
        val builder = PermissionX.init(activity).permissions(permissions)
        // explainReasonBeforeRequest makes PermissionX show the reason dialog before the first
        // system prompt. Only applyDialog turns this on, so a lone specialDialog shows only after
        // a denial.
        if (applyDialog != null) {
            builder.explainReasonBeforeRequest()
        }
        if (applyDialog != null || specialDialog != null) {
            // If any denied permission is special, specialDialog is used and applyDialog is the
            // fallback; otherwise it is the other way round. Example: with both dialogs set and
            // deniedList [CAMERA, SYSTEM_ALERT_WINDOW], where only the latter is special,
            // specialDialog is shown for both.
            builder.onExplainRequestReason { scope, deniedList ->
                val dialog = if (deniedList.any { it in specialPermissions }) {
                    specialDialog ?: applyDialog
                } else {
                    applyDialog ?: specialDialog
                }
                // it.ok and it.cancel become the dialog's positive and negative button texts.
                dialog?.let { scope.showRequestReasonDialog(deniedList, it.rationale, it.ok, it.cancel) }
            }
        }
        // The forward-to-settings handler is registered only when a guide dialog is given.
        guideDialog?.let { guide ->
            builder.onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, guide.rationale, guide.ok, guide.cancel)
            }
        }
        // Granted permissions lose their stored record first, so a later status read for them
        // returns the Normal pair.
        builder.request { allGranted, grantedList, deniedList ->
            SharePreferenceUtils.clearPermissionGrantedStatus(activity, grantedList)
            // Asked on the system dialog: one more denial. Only sent to settings: time refreshed.
            SharePreferenceUtils.setPermissionsStatusDenied(activity, deniedList.filter { it in normalPermissions })
            // Example: a denied permission outside normalPermissions stored as (2, t) becomes (2,
            // now).
            SharePreferenceUtils.setPermissionsStatusLimited(activity, deniedList.filterNot { it in normalPermissions })
            // The records are written before this call, so status reads made inside the callback
            // already see the new counts.
            callback.onResult(allGranted, grantedList, deniedList)
        }
    }
}
