/*
 * Logs a user out and reports the outcome once through an AccountApiCallback<Unit>. Guest and
 * email accounts go straight to the SDK server. Other accounts first hand off to a channel or
 * account-plugin logout, and the same server step runs when onChannelLogoutSuccess is invoked. The
 * server step deletes the user from UserDb only after a zero response code. Every path ends in one
 * of three reporters, and each reporter also calls onCleared().
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.app.Activity
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IAccount
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.plugin.account.AccountApiCallback
import com.velberia.shiyou.omnisdk.plugin.account.OmniLoginType
import com.velberia.shiyou.omnisdk.plugin.account.isChannelAccountType
import com.velberia.shiyou.omnisdk.plugin.account.model.LogoutModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutViewModel(
    private val model: LogoutModel,
    coroutineScope: CoroutineScope,
    private val accountApiCallback: AccountApiCallback<Unit>
) : BaseViewModel(coroutineScope) {
    /**
     * Set on each logout(activity, user) call and read later by the server step, possibly inside
     * the coroutine. If onChannelLogoutSuccess is invoked before any logout(activity, user) call,
     * reading it throws UninitializedPropertyAccessException.
     */
    @Volatile
    private lateinit var loggedInUser: User

    private fun callbackCancelled() {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "callbackCancelled() called")
        accountApiCallback.onCancel()
        onCleared()
    }

    private fun callbackError(
        responseCode: Pair<Int, String>,
        thirdPartyResponseCode: Pair<Int, String>? = null
    ) {
        if (DEBUG_MODE) Log.e(
            "OmniSDK=> $tag",
            "callbackError(...) called , [ $responseCode , $thirdPartyResponseCode ]"
        )
        accountApiCallback.onError(responseCode, thirdPartyResponseCode)
        onCleared()
    }

    private fun callbackSucceeded() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "callbackSucceeded(...) called")
        accountApiCallback.onSuccess(Unit)
        onCleared()
    }

    fun logout(activity: Activity, user: User) {
        loggedInUser = user
        val accountType = loggedInUser.type
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "logout account: $accountType")
        when {
            // Account types 1 and 2 log out with the SDK server directly
            accountType == OmniLoginType.GUEST || accountType == OmniLoginType.EMAIL -> {
                logout()
            }
            else -> {
                // Channel account types use the current channel. Other types are looked up by
                // module name in the plugin registry, and the second element of the entry is the
                // handler. A type with no mapped module or no registered plugin yields null, which
                // is reported as unknownError instead of attempting a logout.
                val accountHandler: IAccount? = if (accountType.isChannelAccountType()) {
                    ChannelManager.instance.getChannel()
                } else {
                    PluginManager.instance.accountPlugins[
                            ConfigUtil.accountTypeIdAndModuleNameMap[accountType] ?: ""
                    ]?.second
                }
                if (accountHandler != null) {
                    // This call reports nothing to accountApiCallback itself; the server step and
                    // the callbacks only run when one of the onChannelLogout overrides below is
                    // invoked.
                    accountHandler.logout(activity)
                } else callbackError(OmniResponseCode.unknownError)
            }
        }
    }

    override fun onChannelLogoutCancel() {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onChannelLogoutCancel(...) called")
        callbackCancelled()
    }

    override fun onChannelLogoutFailure(failureResult: Pair<Int, String>) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onChannelLogoutFailure(...) called")
        // The channel's own failure pair is passed through as the third-party code alongside
        // logoutFailed.
        callbackError(OmniResponseCode.logoutFailed, failureResult)
    }

    override fun onChannelLogoutSuccess() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onChannelLogoutSuccess(...) called")
        logout()
    }

    private fun logout() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "start to logout with sdk server")
        // Replaces job with this coroutine. A null result counts as a network error and any
        // nonzero code as logoutFailed. Code 0 deletes the stored user first and only then reports
        // success, so the local record survives every failed attempt.
        job = coroutineScope.launch {
            val result: SGResult<Any>? = model.logout(loggedInUser)
            if (result == null) callbackError(OmniResponseCode.networkError)
            else if (result.code != 0)
                callbackError(OmniResponseCode.logoutFailed)
            else {
                UserDb().deleteUser(loggedInUser)
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "logout successfully")
                callbackSucceeded()
            }
        }
    }
}
