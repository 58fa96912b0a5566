/*
 * Binds a channel or plugin account to the cached SDK account and reports the outcome.
 * bindWithThirdPartyAccount starts a handler, which answers through the overridden login or bind
 * callbacks. Those callbacks funnel into handleThirdPartyAccountResult, which tags both maps with
 * the account type and launches the server bind; handleBindResult then turns the reply into
 * success or error. Each outcome goes either to accountApiCallback followed by onCleared, or, with
 * no callback, to the two LiveData streams.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApi
import com.velberia.shiyou.omnisdk.plugin.account.AccountApiCallback
import com.velberia.shiyou.omnisdk.plugin.account.TP_BIND_ACCOUNT_TYPE_KEY
import com.velberia.shiyou.omnisdk.plugin.account.TP_LOGIN_ACCOUNT_TYPE_KEY
import com.velberia.shiyou.omnisdk.plugin.account.isChannelAccountType
import com.velberia.shiyou.omnisdk.plugin.account.toChannelBindUser
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.BindEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildChannelUserWithLoginResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BindEntryViewModel(
    private val model: BindEntryModel,
    coroutineScope: CoroutineScope,
    private val accountApiCallback: AccountApiCallback<User>? = null
) : BaseViewModel(coroutineScope) {

    // ---------- 当 accountApiCallback 为 null 时启用 ---------- //
    private lateinit var _error: MutableLiveData<Pair<Int, String>>
    private lateinit var _bindResult: MutableLiveData<User>
    // ---------- 当 accountApiCallback 为 null 时启用 ---------- //

    init {
        // The LiveData fields exist only without a callback; calling getBindResult or getError
        // when a callback was passed reads an uninitialized lateinit and throws.
        if (accountApiCallback == null) {
            _error = MutableLiveData()
            _bindResult = MutableLiveData()
        }
    }

    /**
     * Set by bindWithThirdPartyAccount before any handler reply, then reused for the map tags and
     * for building the successful user.
     */
    private var accountType = 0
    /**
     * Read once at the start so the later bind request targets the account that was cached when
     * binding began.
     */
    private var sdkLongUid = ""
    private var bindUserMap = mapOf<String, Any>()
    private var loginUserMap = mapOf<String, Any>()

    private var thirdPartyAccountHandler: IAccount? = null


    fun bindWithThirdPartyAccount(activity: Activity, accountType: Int, accountModuleName: String) {
        this.accountType = accountType
        sdkLongUid = AccountApi.getInstance().getCacheLongUid()

        // Channel account types use the channel's login flow and answer via the onChannelLogin
        // callbacks; other types are looked up by module name among the account plugins and answer
        // via the onChannelBind callbacks. A missing channel or plugin ends at once with
        // unknownError.
        if (accountType.isChannelAccountType()) {
            // 渠道登录
            thirdPartyAccountHandler = ChannelManager.instance.getChannel()
            if (thirdPartyAccountHandler == null) callbackError(OmniResponseCode.unknownError)
            else thirdPartyAccountHandler!!.login(activity, mapOf<String, String>())
        } else {
            // 其它插件绑定
            thirdPartyAccountHandler = PluginManager.instance
                .accountPlugins[accountModuleName]?.second
            if (thirdPartyAccountHandler == null) callbackError(OmniResponseCode.unknownError)
            else thirdPartyAccountHandler!!.bindAccount(activity, emptyMap<String, String>())
        }
    }


    // ---------- 当 accountApiCallback 为 null 时启用 ---------- //
    fun getBindResult(): LiveData<User> = _bindResult
    fun getError(): LiveData<Pair<Int, String>> = _error
    // ---------- 当 accountApiCallback 为 null 时启用 ---------- //


    // ---------- 渠道登录回调 ---------- //

    override fun onChannelLoginSuccess(loginMapData: Map<String, Any>) {
        // A channel login yields one map, which serves both as login data and, converted by
        // toChannelBindUser, as the bind data.
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onChannelLoginSuccess : $loginMapData")

        // 渠道登录成功，进行绑定请求
        handleThirdPartyAccountResult(loginMapData.toChannelBindUser(), loginMapData)
    }

    override fun onChannelLoginCancel() {
        callbackCancelled()
    }

    override fun onChannelLoginFailure(failureResult: Pair<Int, String>) {
        callbackError(OmniResponseCode.bindFailed, failureResult)
    }

    // ---------- 渠道登录回调 ---------- //


    // ---------- 渠道(插件)绑定回调 ---------- //

    override fun onChannelBindSuccess(
        bindMapData: Map<String, Any>,
        loginMapData: Map<String, Any>
    ) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onChannelBindSuccess : [ $bindMapData , $loginMapData ]")

        handleThirdPartyAccountResult(bindMapData, loginMapData)
    }

    override fun onChannelBindCancel() {
        callbackCancelled()
    }

    override fun onChannelBindFailure(failureResult: Pair<Int, String>) {
        callbackError(OmniResponseCode.bindFailed, failureResult)
    }

    // ---------- 渠道(插件)绑定回调 ---------- //


    private fun handleThirdPartyAccountResult(
        bindAccountMapData: Map<String, Any>,
        loginAccountMapData: Map<String, Any>
    ) {
        // Map plus puts the account type under each key, replacing any value the handler already
        // stored there.
        bindUserMap = bindAccountMapData + mapOf(TP_BIND_ACCOUNT_TYPE_KEY to accountType)
        loginUserMap = loginAccountMapData + mapOf(TP_LOGIN_ACCOUNT_TYPE_KEY to accountType)

        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "bindUserMap = $bindUserMap")
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "loginUserMap = $loginUserMap")

        // 进行绑定请求
        job = coroutineScope.launch {
            // The reply is handled inside the coroutine, so the callbacks below may run off the
            // main thread, which postValue tolerates.
            val bindResult = model.bindWithThirdPartyAccount(sdkLongUid, bindUserMap)
            handleBindResult(bindResult)
        }
    }

    private fun handleBindResult(bindResult: SGResult<LoginResult>?) {
        // A null reply counts as a network failure; code 0 means bound and needs a non-null result
        // for the !!; any other code is passed on with the server's reason, unmapped.
        if (bindResult == null) {
            callbackError(ResponseCode.networkError)
        } else if (bindResult.code == 0) {
            // 绑定成功
            callbackSucceeded(buildChannelUserWithLoginResult(accountType, loginUserMap.toMutableMap<String, Any?>(), bindResult.result!!))
        } else {
            callbackError(bindResult.code to bindResult.reason)
        }
    }


    /**
     * Only a handler implementing IActivityLifeCycle receives this; before a bind starts the
     * handler is null and nothing happens.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        (thirdPartyAccountHandler as? IActivityLifeCycle)?.onActivityResult(
            activity, requestCode, resultCode, data
        )
    }


    private fun callbackError(
        sdkError: Pair<Int, String>,
        channelError: Pair<Int, String>? = null
    ) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "callbackError(...) called , [ $sdkError , $channelError ]")

        // With a callback both errors go to it, and the return skips the LiveData, which was never
        // created in this case.
        accountApiCallback?.let {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "calling accountApiCallback.onError(sdkError, channelError)")
            it.onError(sdkError, channelError)
            onCleared()

            return
        }

        // Without a callback only one pair is posted and the channel's own failure wins over
        // bindFailed; a missing handler posts unknownError.
        _error.postValue(channelError ?: sdkError)
    }

    private fun callbackSucceeded(user: User) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "callbackSucceeded(...) called , user = $user")

        accountApiCallback?.let {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "calling accountApiCallback.onSuccess(user)")
            it.onSuccess(user)
            onCleared()

            return
        }

        _bindResult.postValue(user)
    }

    private fun callbackCancelled() {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "callbackCancelled() called")

        accountApiCallback?.let {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "calling accountApiCallback.onCancel()")
            it.onCancel()
            onCleared()

            return
        }

        // Cancellation carries no channel detail, so it is reported as the cancelled code on the
        // error stream.
        _error.postValue(ResponseCode.cancelled)
    }

}
