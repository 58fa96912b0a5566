/*
 * Lets a user sign in with an email address and password, and reports the outcome to AccountApi.
 * The two input widgets push every edit into loginEmail and loginPassword. login() reads those
 * fields, has the view model check them, and only then starts the request behind a processing
 * dialog. The view model's result and error streams, observed in initViewModel, close that dialog.
 * A user is then passed to AccountApi and the flow exits, while an error is only shown and the
 * screen stays open.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.vm.EmailLoginViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory

class OmniEmailLoginFragment : BaseFragment() {

    /**
     * Built on first access, which must come after the fragment is attached because requireContext
     * throws otherwise; the instance is also stored in vm.
     */
    private val viewModel: EmailLoginViewModel by lazy {
        val app = requireContext().applicationContext
        val viewModelFactory = ViewModelFactory(app, coroutineScope)
        ViewModelProvider(this, viewModelFactory).get(EmailLoginViewModel::class.java).also { vm = it }
    }

    private val usernameInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()

    private val passwordInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()

    private val button: Button by FragmentViewPropertyDelegate()

    private val forgetPasswordTv: TextView by FragmentViewPropertyDelegate()

    private val backImageButton: ImageButton by FragmentViewPropertyDelegate()

    /**
     * Kept in step with the inputs by initView's watchers, so both stay empty until the user
     * types.
     */
    private var loginEmail = ""
    private var loginPassword = ""


    override fun initView() {
        usernameInputWidget.setTextWatcher { input ->
            loginEmail = input
        }

        passwordInputWidget.setTextWatcher { input ->
            loginPassword = input
        }

        button.setAction {
            login()
        }

        forgetPasswordTv.setAction {
            resetPassword()
        }

        backImageButton.setAction {
            goBack()
        }
    }


    override fun initViewModel() {
        viewModel.getLoginResult().observe(this) {
            dismissProcessingDialog()
            handleLoginResult(it)
        }

        viewModel.getError().observe(this) {
            dismissProcessingDialog()
            handleError(it)
        }
    }


    internal fun goBack() {
        // At the root there is no screen to return to, so leaving counts as cancelling the whole
        // account flow.
        if (isRootFragment()) {
            AccountApi.getInstance().callbackAccountCancelled()
            finishAndExit()
        } else {
            navigateBack()
        }
    }


    private fun handleError(error: Pair<Int, String>) {
        showMessage(error)
    }


    private fun handleLoginResult(user: User) {
        AccountApi.getInstance().callbackAccountResult(user)
        finishAndExit()
    }


    internal fun login() {
        // Any code other than ResponseCode.succeeded ends the attempt here, with no dialog and no
        // request from this fragment.
        val code = viewModel.checkLoginData(loginEmail, loginPassword)
        if (code == ResponseCode.succeeded) {
            showProcessingDialog()
            viewModel.login(loginEmail, loginPassword)
        }
    }


    internal fun resetPassword() {
        navigateTo("reset_password_action")
    }
}
