/*
 * Builds the account plugin's dialogs. The processing dialog is returned without being shown,
 * while the warning dialog is built from `DialogParams` and shown at once.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getStyleId
import com.velberia.shiyou.omnisdk.basic.html

object DialogUtil {

    /**
     * 创建处理中的dialog
     */
    fun createProcessingDialog(activity: Activity, dialogString: String, cancelable: Boolean) =
        Dialog(activity, getStyleId("OmniAccountProcessingDialogStyle", activity.baseContext)).apply {
            // The layout must contain the text view id; if it is missing, `findViewById` yields
            // null and the cast throws.
            setContentView(getLayoutId("omni_account_processing_dialog", activity.baseContext))
            (findViewById<View>(getId("omni_account_processing_dialog_tv", activity.baseContext)) as TextView).apply {
                text = dialogString
                setTextColor(Color.WHITE)
            }
            setCancelable(cancelable)
            // Touching outside never dismisses the dialog; only the back key can, and only when
            // `cancelable` is true.
            setCanceledOnTouchOutside(false)
        }

    fun showWarningDialog(activity: Activity, param: DialogParams, isHtml: Boolean = false) {
        AlertDialog.Builder(activity, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert).apply {
            // Each getter resolves the string again, so the text is looked up once for the check
            // and again for the setter.
            if (param.title.isNotBlank()) {
                setTitle(param.title)
            }
            if (param.message.isNotBlank()) {
                // With `isHtml` set, the message goes through `html` so markup in the resolved
                // string is rendered.
                if (isHtml) setMessage(html(param.message)) else setMessage(param.message)
            }
            // A button is added only when its text resolves to something non-blank.
            if (param.positiveBtnText.isNotBlank()) {
                setPositiveButton(param.positiveBtnText) { dialogInterface, which ->
                    param.positiveBtnClickAction.invoke(dialogInterface, which)
                }
            }
            if (param.negativeBtnText.isNotBlank()) {
                setNegativeButton(param.negativeBtnText) { dialogInterface, which ->
                    param.negativeBtnClickAction.invoke(dialogInterface, which)
                }
            }
        }.create().apply {
            // The buttons exist only once the dialog is shown, which is why their caps style is
            // set here and why `?.` is used. The neutral button is never added, so its lookup
            // gives null.
            setOnShowListener {
                getButton(DialogInterface.BUTTON_NEUTRAL)?.isAllCaps = false
                getButton(DialogInterface.BUTTON_POSITIVE)?.isAllCaps = false
                getButton(DialogInterface.BUTTON_NEGATIVE)?.isAllCaps = false
            }
            // Back and outside touches are ignored, so only the buttons can close this dialog.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }.show()
    }
}
