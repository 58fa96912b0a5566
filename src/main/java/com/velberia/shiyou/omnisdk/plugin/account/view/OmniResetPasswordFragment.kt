/*
 * A two-step password reset screen: first the user enters an email and a verification code, then
 * types a new password twice. Text watchers copy each input into a string field, and each button
 * first runs a local check in the view model and, only when it returns ResponseCode.succeeded,
 * shows a processing dialog and starts the matching request. Every LiveData result from the view
 * model dismisses that dialog and moves the flow on: a sent code starts a countdown on the GET
 * button, a checked code switches to the password view and stores uid, and a finished reset
 * navigates back. currentAction records which of the two containers is visible, so back returns
 * from step two to step one.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.liveData
import androidx.lifecycle.ViewModelProvider
import com.velberia.shiyou.omnisdk.basic.getDrawable
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.setAction
import com.velberia.shiyou.omnisdk.plugin.account.vm.ResetPasswordViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.ViewModelFactory
import kotlinx.coroutines.delay

class OmniResetPasswordFragment : BaseFragment() {
    private val headerTitleTv: TextView by FragmentViewPropertyDelegate()


    // views for getting email and code
    private val getCodeContainer: LinearLayout by FragmentViewPropertyDelegate()
    private val usernameInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val codeInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val getButton: Button by FragmentViewPropertyDelegate()
    private val nextButton: Button by FragmentViewPropertyDelegate()

    /**
     * Kept current by the text watchers set in showGetEmailAndCodeView and read only when GET or
     * NEXT is pressed, so a check sees whatever was typed last.
     */
    private var emailAccount = ""
    private var verifyCode = ""


    // views for resetting password
    private val resetPasswordContainer: LinearLayout by FragmentViewPropertyDelegate()
    private val passwordInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val confirmPasswordInputWidget: OmniAccountInputWidget by FragmentViewPropertyDelegate()
    private val resetButton: Button by FragmentViewPropertyDelegate()

    private var password = ""
    private var confirmPassword = ""

    private val backImageButton: ImageButton by FragmentViewPropertyDelegate()

    // which view is showing
    enum class Action {
        GET_EMAIL_AND_CODE,
        RESET_PASSWORD
    }

    private var currentAction = Action.GET_EMAIL_AND_CODE

    /**
     * Empty until checkCodeResult delivers a value, then passed to resetPassword together with the
     * new password.
     */
    private var uid = ""

    /**
     * First access builds the view model with the application context and this fragment's
     * coroutine scope, and registers it as vm.
     */
    private val viewModel: ResetPasswordViewModel by lazy {
        val context = requireContext().applicationContext
        val viewModelFactory = ViewModelFactory(context, coroutineScope)
        val viewModel = ViewModelProvider(this, viewModelFactory).get(ResetPasswordViewModel::class.java)
        vm = viewModel

        viewModel
    }

    override fun initView() {
        backImageButton.setAction {
            goBack()
        }

        showGetEmailAndCodeView()
    }

    override fun initViewModel() {
        // The emitted value is ignored; any result from sendCode re-arms the GET button countdown.
        viewModel.sendCodeResult.observe(this) {
            dismissProcessingDialog()
            countDown()
        }

        viewModel.checkCodeResult.observe(this) {
            dismissProcessingDialog()
            showResetPasswordView()
            // uid is set after the view switch, but the reset request only starts on a tap of the
            // RESET button, so it is filled by then.
            uid = it
        }

        viewModel.resetPasswordResult.observe(this) {
            dismissProcessingDialog()
            navigateBack()
        }

        viewModel.error.observe(this) {
            dismissProcessingDialog()
            showMessage(it)
        }
    }

    /**
     * Shared by countDown and its liveData block, which decrements it in place.
     */
    private var seconds = 60

    @SuppressLint("SetTextI18n")
    private fun countDown() {
        // Restarting at 60 means every successful send restarts the full countdown, and each call
        // builds and observes a new liveData.
        seconds = 60
        liveData {
            try {
                // emit each second
                while (seconds >= 0) {
                    // Emits before decrementing, so the observer gets 60, 59 and so on down to 0,
                    // one per second; after emitting 0 the field becomes -1 and the loop ends.
                    emit(seconds--)
                    delay(1000)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // If the loop throws, emitting 0 leaves the GET button enabled instead of stuck in
                // its disabled state.
                emit(0)
            }
        }.observe(this) { remainingSeconds ->
            if(remainingSeconds == 0) {
                getButton.isEnabled = true
                getButton.background = getDrawable("omni_sg_account_get_code_button_bg", requireContext())
                getButton.text = getString("omni_sg_account_reset_get_code_button_text", requireContext())
            } else {
                getButton.isEnabled = false
                getButton.background = getDrawable("omni_sg_account_get_code_button_disabled_bg", requireContext())
                getButton.text = "${getString("omni_sg_account_reset_get_code_button_text", requireContext())}(${remainingSeconds})"
            }
        }
    }

    // "GET" button
    private fun getVerificationCode() {
        // When the email check fails no dialog is shown and no request is sent.
        if (viewModel.checkEmail(emailAccount) == ResponseCode.succeeded) {
            showProcessingDialog()
            viewModel.sendCode(emailAccount)
        }
    }

    // "NEXT" button
    private fun checkCode() {
        // The code check needs both the email and the code, and only on success is the server-side
        // check started.
        if (viewModel.checkEmailAndCode(emailAccount, verifyCode) == ResponseCode.succeeded) {
            showProcessingDialog()
            viewModel.checkCode(emailAccount, verifyCode)
        }
    }

    // "RESET" button
    private fun resetPassword() {
        // The two passwords are checked locally first, and uid from the code check identifies the
        // account being reset.
        if (viewModel.checkPasswords(password, confirmPassword) == ResponseCode.succeeded) {
            showProcessingDialog()
            viewModel.resetPassword(uid, password)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showGetEmailAndCodeView() {
        currentAction = Action.GET_EMAIL_AND_CODE
        getCodeContainer.visibility = View.VISIBLE
        resetPasswordContainer.visibility = View.GONE

        headerTitleTv.text = getString("omni_sg_account_reset_title_text", requireContext())

        // The watchers and button actions are installed again every time this view is shown,
        // including on return from the password step.
        usernameInputWidget.setTextWatcher {
            emailAccount = it
        }
        codeInputWidget.setTextWatcher {
            verifyCode = it
        }

        getButton.setAction {
            getVerificationCode()
        }

        nextButton.setAction {
            checkCode()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showResetPasswordView() {
        currentAction = Action.RESET_PASSWORD
        resetPasswordContainer.visibility = View.VISIBLE
        getCodeContainer.visibility = View.GONE

        headerTitleTv.text = getString("omni_sg_account_reset_password_title_text", requireContext())

        passwordInputWidget.setTextWatcher {
            password = it
        }

        confirmPasswordInputWidget.setTextWatcher {
            confirmPassword = it
        }

        resetButton.setAction {
            resetPassword()
        }
    }

    private fun goBack() {
        // Back from the password step shows the email and code view again, keeping the typed
        // values in their fields, and any other back leaves the fragment.
        if(currentAction == Action.RESET_PASSWORD) {
            showGetEmailAndCodeView()
        } else {
            navigateBack()
        }
    }
}
