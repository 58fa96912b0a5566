/*
 * Opens the account flow, either listing login options or, when its arguments ask for email login
 * alone, going straight to the email screen. initView wires the option list and reads the login
 * type, then startLoginProcess picks the mode. showLoginOptions is what enables the header cancel
 * button and the terms checkbox. Guest and third-party logins go through the view model behind a
 * processing dialog. Its result and error streams, observed in initViewModel, close the dialog and
 * decide whether to report to AccountApi and exit, show bind tips, or stay.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.ParamsKey
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogParams
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.isGuestUser
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory

class OmniLoginEntryFragment : BaseFragment() {

    private val viewModel: LoginEntryViewModel by lazy {
        val app = requireContext().applicationContext
        val viewModelFactory = ViewModelFactory(app, coroutineScope)
        ViewModelProvider(this, viewModelFactory).get(LoginEntryViewModel::class.java).also { vm = it }
    }

    private val headerImageButton: ImageButton by FragmentViewPropertyDelegate()

    private val accountOptionsRecyclerView: OmniAccountOptionsRecyclerView by FragmentViewPropertyDelegate()

    private val userTermsTextView: TextView by FragmentViewPropertyDelegate()

    private val checkBox: CheckBox by FragmentViewPropertyDelegate()

    /**
     * Starts true, so the terms count as accepted until the checkbox, wired only by
     * showLoginOptions, reports a change.
     */
    private var userTermsChecked = true

    /**
     * Read from the arguments under ParamsKey.LOGIN_TYPE, defaulting to 0 when absent; only a
     * match with OmniLoginType.EMAIL changes the flow.
     */
    private var loginType: Int = 0


    override fun initView() {
        // Set before startLoginProcess, so the email-only path leaves the options hidden, while
        // showLoginOptions sets it back to false.
        hidden = true
        accountOptionsRecyclerView.initialize(OmniAccountOptionsRecyclerView.Action.LOGIN) {
            loginWithType(it)
        }
        userTermsTextView.movementMethod = LinkMovementMethod.getInstance()

        arguments?.let {
            loginType = it.getInt(ParamsKey.LOGIN_TYPE, 0)
        }

        startLoginProcess()
    }


    override fun initViewModel() {
        viewModel.loginResult.observe(this) {
            dismissProcessingDialog()
            handleLoginResult(it)
        }

        viewModel.error.observe(this) {
            dismissProcessingDialog()
            handleError(it)
        }
    }


    internal fun cancel() {
        AccountApi.getInstance().callbackAccountCancelled()
        finishAndExit()
    }


    /**
     * Returns true at once when the terms are accepted; otherwise it shows the warning dialog and
     * returns false, so each caller skips its login step.
     */
    private fun getUserTermsChecked(): Boolean {
        if (userTermsChecked) return true
        showUncheckUserTermsWarning()
        return false
    }


    private fun handleError(error: Pair<Int, String>) {
        showMessage(error)

        // In email-only mode an error ends the flow: it is passed to AccountApi as well as shown,
        // and the fragment exits.
        if (isProcessSingleEmailAccountLogin()) {
            AccountApi.getInstance().callbackAccountError(error)
            finishAndExit()
        } else if (hidden) {
            showLoginOptions()
        }
    }


    private fun handleLoginResult(user: User) {
        // When bind tips are enabled, a guest user is cached on AccountApi and not reported yet;
        // every other user is reported and the flow exits.
        if (user.isGuestUser() && ConfigUtil.showBindTips) {
            AccountApi.getInstance().cacheLoggedInUser = user
            ConfigUtil.addShowBindTipsTime()
            navigateTo("bind_tips_action")
        } else {
            AccountApi.getInstance().callbackAccountResult(user)
            finishAndExit()
        }
    }


    private fun isProcessSingleEmailAccountLogin() = loginType == OmniLoginType.EMAIL


    private fun loginGuest() {
        if (getUserTermsChecked()) {
            showProcessingDialog()
            viewModel.loginGuest()
        }
    }


    private fun loginWithEmailAccount() {
        // The email-only path navigates without the terms check, since in that mode
        // showLoginOptions never wires the checkbox; the normal path requires accepted terms.
        if (isProcessSingleEmailAccountLogin()) {
            navigateTo("email_login_action_directly")
        } else {
            if (getUserTermsChecked()) {
                navigateTo("email_login_action")
            }
        }
    }


    private fun loginWithThirdPartyAccount(loginType: Int) {
        if (getUserTermsChecked()) {
            showProcessingDialog()
            // The module name for the chosen type is looked up in the option list and handed to
            // the view model together with the activity.
            viewModel.loginWithThirdPartyAccount(requireActivity(), loginType, accountOptionsRecyclerView.getModuleNameByType(loginType))
        }
    }


    // 1 is the guest login, 2 the email account login, anything else a third-party account
    private fun loginWithType(loginType: Int) {
        when (loginType) {
            OmniLoginType.GUEST -> loginGuest()
            OmniLoginType.EMAIL -> loginWithEmailAccount()
            else -> loginWithThirdPartyAccount(loginType)
        }
    }


    private fun showLoginOptions() {
        hidden = false
        headerImageButton.setAction { cancel() }
        checkBox.setOnCheckedChangeListener { _, isChecked -> userTermsChecked = isChecked }
    }


    private fun showUncheckUserTermsWarning() {
        val context = requireContext()
        val dialogParams = DialogParams(context).apply {
            title = "omni_sg_account_warning_dialog_title"
            message = "omni_sg_account_user_terms_not_checked_tips"
            negativeBtnText = "omni_sg_account_warning_dialog_confirm_button_text"
            negativeBtnClickAction = { dialog, _ -> dialog.cancel() }
        }
        DialogUtil.showWarningDialog(requireActivity(), dialogParams, true)
    }


    private fun startLoginProcess() {
        if (isProcessSingleEmailAccountLogin()) {
            // For example, with loginType equal to OmniLoginType.EMAIL this reaches
            // loginWithEmailAccount and navigates directly, without showing the options.
            loginWithType(loginType)
        } else {
            showLoginOptions()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded, with the activity, to the view model, which also
        // received the activity when a third-party login started.
        viewModel.onActivityResult(requireActivity(), requestCode, resultCode, data)
    }
}
