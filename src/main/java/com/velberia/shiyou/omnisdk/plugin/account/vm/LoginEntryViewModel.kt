/*
 * Runs the account login flows (guest, silent token re-login, and third-party or channel login and
 * account switching) and reports each outcome either to an optional callback or through LiveData.
 * Guest and silent logins call the model directly inside coroutines. Third-party flows first
 * choose a handler and ask it to log in. The result then comes back through the overridden channel
 * hooks, which post the channel data to the server via the model. Every server reply passes
 * through checkSGResult. The fields accountType, thirdPartyAccountHandler and silentUser are set
 * before each launch and read later by the result handlers.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.LoginResult
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.interfaces.IActivityLifeCycle
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApiCallback
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.ParamsKey
import com.velberia.shiyou.omnisdk.plugin.account.TP_LOGIN_ACCOUNT_TYPE_KEY
import com.velberia.shiyou.omnisdk.plugin.account.isChannelAccountType
import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.ServerResponseCode
import com.velberia.shiyou.omnisdk.plugin.account.model.LoginEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildChannelUserWithLoginResult
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildGuestUserWithLoginResult
import com.velberia.shiyou.omnisdk.plugin.account.utils.buildSilentUserWithUserInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginEntryViewModel(
    private val model: LoginEntryModel,
    coroutineScope: CoroutineScope,
    private val accountApiCallback: AccountApiCallback<User>? = null
) : BaseViewModel(coroutineScope) {

    /**
     * Both backing fields are initialized only when no callback was supplied, so error and
     * loginResult must be read only in that mode; otherwise the lateinit access throws.
     */
    private lateinit var _error: MutableLiveData<Pair<Int, String>>
    private lateinit var _loginResult: MutableLiveData<User>

    val error: LiveData<Pair<Int, String>> get() = _error
    val loginResult: LiveData<User> get() = _loginResult

    init {
        // LiveData is only used when no callback is supplied
        if (accountApiCallback == null) {
            _error = MutableLiveData()
            _loginResult = MutableLiveData()
        }
    }

    /**
     * In callback mode, onCancel is followed by onCleared, so a callback receives one outcome and
     * the view model then clears itself. Without a callback, the cancellation code is posted to
     * error instead.
     */
    private fun callbackCancelled() {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "callbackCancelled() called")
        if (accountApiCallback != null) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "calling accountApiCallback.onCancel()")
            accountApiCallback.onCancel()
            this.onCleared()
        } else {
            _error.postValue(ResponseCode.cancelled)
        }
    }

    /**
     * The callback receives both errors, but LiveData carries only one pair: the channel error
     * when present, otherwise the SDK error. For example, onChannelLoginFailure posts the
     * channel's own pair rather than loginFailed.
     */
    private fun callbackError(sdkError: Pair<Int, String>, channelError: Pair<Int, String>? = null) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "callbackError(...) called , [ $sdkError , $channelError ]")
        if (accountApiCallback != null) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "calling accountApiCallback.onError(sdkError, channelError)")
            accountApiCallback.onError(sdkError, channelError)
            this.onCleared()
        } else {
            _error.postValue(channelError ?: sdkError)
        }
    }

    private fun callbackSucceeded(user: User) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "callbackSucceeded(...) called , user = $user")
        if (accountApiCallback != null) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "calling accountApiCallback.onSuccess(user)")
            accountApiCallback.onSuccess(user)
            this.onCleared()
        } else {
            _loginResult.postValue(user)
        }
    }

    /**
     * A null reply is reported as a network error. Code 0 yields the payload. Any other code is
     * mapped from its code and reason by ServerResponseCode. Both failure paths report the error
     * here and return null, so the callers' ?.let blocks skip the success step.
     */
    private fun <T> checkSGResult(result: SGResult<T>?): T? {
        result ?: run {
            callbackError(ResponseCode.networkError)
            return null
        }
        if (result.code == 0) {
            return result.result
        } else {
            callbackError(ServerResponseCode.getError(result.code to result.reason))
        }
        return null
    }

    private fun handleGuestLoginResult(result: SGResult<LoginResult>?) {
        // A missing userInfo, a missing relateType, or a value such as 0 or -1 all become
        // OmniLoginType.GUEST. A positive value such as 3 is kept as is.
        checkSGResult(result)?.let { loginResult ->
            // relateType 不大于 0 时按 1 处理
            val relateType = loginResult.userInfo?.relateType ?: 0
            callbackSucceeded(buildGuestUserWithLoginResult(if (relateType <= 0) OmniLoginType.GUEST else relateType, loginResult))
        }
    }

    private fun handleSilentUserLoginResult(result: SGResult<LoginResult>?) {
        // Combines the user stored by loginWithSilentUser with the userInfo returned by the
        // server.
        checkSGResult(result)?.let { loginResult ->
            callbackSucceeded(buildSilentUserWithUserInfo(silentUser, loginResult.userInfo!!))
        }
    }

    private fun handleThirdPartyAccountLoginResult(result: SGResult<LoginResult>?, channelUserMap: Map<String, Any>) {
        // Reads the accountType field set by the most recent login or switch call, so that call
        // must precede this result.
        checkSGResult(result)?.let { loginResult ->
            callbackSucceeded(buildChannelUserWithLoginResult(accountType, channelUserMap.toMutableMap<String, Any?>(), loginResult))
        }
    }

    fun loginGuest() {
        // Each call replaces the job reference with the newly launched coroutine.
        job = coroutineScope.launch {
            val result = model.loginGuest()
            handleGuestLoginResult(result)
        }
    }

    private lateinit var silentUser: User

    fun loginWithSilentUser(user: User) {
        // Stored before the launch because handleSilentUserLoginResult reads it after the server
        // reply.
        silentUser = user
        job = coroutineScope.launch {
            val result = model.loginWithToken(silentUser.tokenId, silentUser.authUserId.toLong())
            handleSilentUserLoginResult(result)
        }
    }

    /**
     * Defaults to 0 and is overwritten on each third-party login or switch. onChannelLoginSuccess
     * adds it to the channel data.
     */
    private var accountType: Int = 0

    /**
     * Kept after login so that onActivityResult can forward activity results to the same handler.
     */
    private var thirdPartyAccountHandler: IAccount? = null

    fun loginWithThirdPartyAccount(
        activity: Activity,
        accountType: Int,
        accountModuleName: String,
        channelAccountType: String? = null
    ) {
        this.accountType = accountType
        // Channel account types use the current channel. Any other type looks up the account
        // plugin registered under accountModuleName and takes the second element of its pair.
        this.thirdPartyAccountHandler = if (accountType.isChannelAccountType()) {
            ChannelManager.instance.getChannel()
        } else {
            PluginManager.instance.accountPlugins[accountModuleName]?.second
        }
        // For accountType 5 the map is ACCOUNT_TYPE to "5". A non-null channelAccountType adds a
        // CHANNEL_ACCOUNT_TYPE entry.
        var accountData = mapOf<String, String>(ParamsKey.ACCOUNT_TYPE to accountType.toString())
        channelAccountType?.let {
            accountData = accountData.plus(ParamsKey.CHANNEL_ACCOUNT_TYPE to channelAccountType)
        }
        // With no handler, the error is reported at once. Otherwise the outcome arrives later
        // through the onChannelLogin hooks.
        if (thirdPartyAccountHandler == null) {
            callbackError(OmniResponseCode.unknownError)
        } else {
            thirdPartyAccountHandler?.login(activity, accountData)
        }
    }

    /**
     * Forwards only when the handler implements IActivityLifeCycle; otherwise the result is
     * ignored.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        (thirdPartyAccountHandler as? IActivityLifeCycle)?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onChannelLoginCancel() {
        callbackCancelled()
    }

    override fun onChannelLoginFailure(failureResult: Pair<Int, String>) {
        callbackError(OmniResponseCode.loginFailed, failureResult)
    }

    override fun onChannelLoginSuccess(loginMapData: Map<String, Any>) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onChannelLoginSuccess(...) called")
        job = coroutineScope.launch {
            // Works on a mutable copy so that extra keys can be added without changing the map
            // that was passed in.
            val channelUserMap = loginMapData.toMutableMap()
            channelUserMap[TP_LOGIN_ACCOUNT_TYPE_KEY] = accountType
            try {
                // Reads mDistinctId by reflection from the plugin registered as "thinking". Any
                // failure, such as a missing plugin or field, is caught, and the login continues
                // without the value. Only a non-empty id is added.
                val distinctId = ReflectUtils.reflect(PluginManager.instance.getPlugin("thinking")).field("mDistinctId").get<String>()
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onChannelLoginSuccess distinctId : $distinctId")
                if (!distinctId.isNullOrEmpty()) {
                    channelUserMap["data_distinct_id"] = distinctId
                }
            } catch (e: Throwable) {
                if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onChannelLoginSuccess $e")
                if (DEBUG_MODE) e.printStackTrace()
            }
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "channelUserMap = $channelUserMap")
            val result = model.loginWithChannelUser(channelUserMap)
            handleThirdPartyAccountLoginResult(result, channelUserMap)
        }
    }

    /**
     * The switch hooks reuse the login hooks, so switch results follow the same server login path
     * and callbacks.
     */
    override fun onChannelSwitchCancel() {
        onChannelLoginCancel()
    }

    override fun onChannelSwitchFailure(failureResult: Pair<Int, String>) {
        onChannelLoginFailure(failureResult)
    }

    override fun onChannelSwitchSuccess(loginMapData: Map<String, Any>) {
        onChannelLoginSuccess(loginMapData)
    }

    fun switchWithThirdPartyAccount(activity: Activity, accountType: Int, accountModuleName: String) {
        this.accountType = accountType
        // Switching through the channel happens only for channel account types when the config
        // enables it. It passes an empty map, and every other case falls back to a full login
        // without a channelAccountType.
        if (accountType.isChannelAccountType() && ConfigUtil.channelSupportSwitchAccountFunction) {
            this.thirdPartyAccountHandler = ChannelManager.instance.getChannel()
            if (thirdPartyAccountHandler == null) {
                callbackError(OmniResponseCode.unknownError)
            } else {
                thirdPartyAccountHandler?.switchAccount(activity, emptyMap())
            }
        } else {
            loginWithThirdPartyAccount(activity, accountType, accountModuleName)
        }
    }
}
