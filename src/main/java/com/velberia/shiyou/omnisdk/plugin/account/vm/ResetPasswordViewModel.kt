/*
 * Backs a reset-password flow with synchronous validators for email, code and passwords, plus
 * three coroutine calls to the model to send a code, check it and set the new password. Every
 * failure, local or remote, is posted to the single error LiveData. Each remote success goes to
 * its own LiveData, and checkCodeResult carries a uid, the kind of value resetPassword takes.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.UserInfo
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.ResetPasswordModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.DataUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResetPasswordViewModel(
    private val model: ResetPasswordModel,
    coroutineScope: CoroutineScope
) : BaseViewModel(
    coroutineScope
) {
    /**
     * postValue is used throughout, so values may be set from the coroutine's thread. If several
     * values are posted before delivery, observers see only the latest one.
     */
    private val _error = MutableLiveData<Pair<Int, String>>()
    val error: LiveData<Pair<Int, String>>
        get() = _error
    private val _sendCodeResult = MutableLiveData<Boolean>()
    val sendCodeResult: LiveData<Boolean>
        get() = _sendCodeResult
    private val _checkCodeResult = MutableLiveData<String>()
    val checkCodeResult: LiveData<String>
        get() = _checkCodeResult
    private val _resetPasswordResult = MutableLiveData<Boolean>()
    val resetPasswordResult: LiveData<Boolean>
        get() = _resetPasswordResult

    /**
     * Returns the check result in both cases; only a failure is also posted to error.
     */
    fun checkEmail(email: String): Pair<Int, String> {
        val result = DataUtil.checkEmail(email)
        return if (result == ResponseCode.succeeded) {
            result
        } else {
            _error.postValue(result)
            result
        }
    }

    fun checkCode(email: String, code: String) {
        // job is reassigned on every launch, so it refers only to the most recent request.
        job = coroutineScope.launch {
            handleCheckCodeResult(
                model.checkCode(email, code)
            )
        }
    }

    fun sendCode(email: String) {
        job = coroutineScope.launch {
            handleSendCodeResult(
                model.sendCode(email)
            )
        }
    }

    fun checkPasswords(password: String, confirmPassword: String): Pair<Int, String> {
        var result = DataUtil.checkRegisterPassword(password)
        // Format is checked first, and a mismatch is reported only for a well-formed password. For
        // example, a valid password with a different confirmation yields passwordNotTheSameError.
        if (result == ResponseCode.succeeded && password != confirmPassword) {
            result = ResponseCode.passwordNotTheSameError
        }
        if (result != ResponseCode.succeeded) {
            _error.postValue(result)
        }
        return result
    }

    fun checkEmailAndCode(email: String, code: String): Pair<Int, String> {
        var result = DataUtil.checkEmail(email)
        // The code is validated only when the email passes. At most one error is posted, and the
        // email error takes precedence.
        if (result == ResponseCode.succeeded) {
            result = DataUtil.checkVerificationCode(code)
        }
        if (result != ResponseCode.succeeded) {
            _error.postValue(result)
        }
        return result
    }

    fun resetPassword(uid: String, password: String) {
        job = coroutineScope.launch {
            handleResetPasswordResult(
                model.resetPassword(uid, password)
            )
        }
    }

    /**
     * The three handlers share one mapping. A null result means no response and becomes
     * networkError, a nonzero code is posted with the server's reason, and zero posts success.
     */
    private fun handleSendCodeResult(sgResult: SGResult<Any>?) {
        if (sgResult == null) {
            _error.postValue(ResponseCode.networkError)
        } else if (sgResult.code == 0) {
            _sendCodeResult.postValue(true)
        } else {
            _error.postValue(Pair(sgResult.code, sgResult.reason))
        }
    }

    private fun handleCheckCodeResult(sgResult: SGResult<UserInfo>?) {
        if (sgResult == null) {
            _error.postValue(ResponseCode.networkError)
        } else if (sgResult.code == 0 && sgResult.result != null) {
            val uid = sgResult.result?.uid
            _checkCodeResult.postValue(uid ?: "")
        } else {
            _error.postValue(Pair(sgResult.code, sgResult.reason))
        }
    }

    private fun handleResetPasswordResult(sgResult: SGResult<Any>?) {
        if (sgResult == null) {
            _error.postValue(ResponseCode.networkError)
        } else if (sgResult.code == 0) {
            _resetPasswordResult.postValue(true)
        } else {
            _error.postValue(Pair(sgResult.code, sgResult.reason))
        }
    }

}
