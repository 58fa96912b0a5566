/*
 * Validates and submits an email login, then publishes either a built user or an error on two
 * LiveData streams. login stores the credentials and launches the request on coroutineScope. The
 * reply goes to handleLoginResult, which reads those stored credentials to build the user.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.EmailLoginModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.DataUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildEmailUserWithLoginResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EmailLoginViewModel(
    private val model: EmailLoginModel,
    coroutineScope: CoroutineScope
) : BaseViewModel(coroutineScope) {

    private val _error = MutableLiveData<Pair<Int, String>>()
    private val _loginResult = MutableLiveData<User>()

    /**
     * Set by login before the request starts and read only on success.
     */
    private lateinit var loginEmail: String
    private lateinit var loginPassword: String


    fun login(email: String, password: String) {
        loginEmail = email
        loginPassword = password

        job = coroutineScope.launch {
            val loginResult = model.login(email, password)
            handleLoginResult(loginResult)
        }
    }


    private fun handleLoginResult(loginResult: SGResult<LoginResult>?) {
        // A null reply means a network error; success needs code 0 and a non-null result, so code
        // 0 without a result falls through to ServerResponseCode.getError.
        if (loginResult == null) {
            _error.postValue(ResponseCode.networkError)
        } else if ((loginResult.code == 0) && (loginResult.result != null)) {
            // 邮箱登录成功
            val emailUser = buildEmailUserWithLoginResult(loginEmail, loginPassword, loginResult.result!!)
            _loginResult.postValue(emailUser)
        } else {
            _error.postValue(ServerResponseCode.getError(loginResult.code to loginResult.reason))
        }
    }


    fun checkLoginData(email: String, password: String): Pair<Int, String> {
        // The password is checked only if the email passes, so with both invalid only the email
        // error is posted and returned.
        var result = DataUtil.checkEmail(email)
        if (result == ResponseCode.succeeded) {
            result = DataUtil.checkLoginPassword(password)
        }

        if (result != ResponseCode.succeeded) {
            _error.postValue(result)
        }

        return result
    }


    fun getError(): LiveData<Pair<Int, String>> = _error

    fun getLoginResult(): LiveData<User> = _loginResult
}
