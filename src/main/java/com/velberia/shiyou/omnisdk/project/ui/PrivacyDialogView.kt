/*
 * Shows the privacy agreement as HTML read from preferences in a dialog that cannot be cancelled.
 * Agree stores true, dismisses and runs mBlock. Disagree stores false and ends the process, so
 * mBlock runs only after agreement.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.html
import com.velberia.shiyou.omnisdk.core.getOmniPrivacyContent
import com.velberia.shiyou.omnisdk.core.setShowPrivacyAgreement
import com.velberia.shiyou.omnisdk.project.R
import kotlin.system.exitProcess

class PrivacyDialogView(
    context: Context, private val mBlock: () -> Unit
) : Dialog(context) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.omni_privacy_dialog)
        // Back and outside touches cannot close the dialog, so it ends only through a button or
        // the empty-content path.
        setCancelable(false)

        setClickButton()
        setWebView()
    }

    private fun setClickButton() {
        findViewById<Button>(R.id.bt_agree)!!.setOnClickListener {
            SharePreferenceUtils.setShowPrivacyAgreement(context, true)
            dismiss()
            mBlock()
        }
        findViewById<Button>(R.id.bt_disagree)!!.setOnClickListener {
            SharePreferenceUtils.setShowPrivacyAgreement(context, false)
            // Ends the whole app process, not just the dialog.
            exitProcess(0)
        }
    }

    private fun setWebView() {
        val privacyWebView: TextView = findViewById(R.id.tv_omni_privacy)!!
        // Long presses are consumed and long clicking is disabled, so no long-press action runs on
        // the agreement text.
        privacyWebView.setOnLongClickListener {
            true
        }
        privacyWebView.isLongClickable = false
        privacyWebView.isHapticFeedbackEnabled = false
        val content = SharePreferenceUtils.getOmniPrivacyContent(context)

        // With no content the dialog closes, once it is shown, without calling mBlock.
        if (content.isEmpty()) {
            privacyWebView.post { dismiss() }
            return
        }

        // Lets links in the formatted HTML be tapped.
        privacyWebView.movementMethod = LinkMovementMethod.getInstance()
        // 支持HTML格式化
        privacyWebView.text = content.html()
    }
}
