/*
 * Base for account view models that listen on the account event bus for channel success, failure
 * and cancel events. Each instance registers itself while being built and unregisters in
 * onCleared, so it gets events only while it is in use. Each subscriber method picks a hook by
 * AccountResult.Type and calls it. The hooks do nothing here, and subclasses override the ones
 * they need. job holds the running operation so that cancelOperation can stop it.
 */
package com.velberia.shiyou.omnisdk.plugin.account.vm

import android.util.Log

import androidx.lifecycle.ViewModel

import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.plugin.account.bus.AccountBusEventManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

open class BaseViewModel(
    coroutineScope: CoroutineScope,
) : ViewModel() {

    /**
     * Uses the runtime class, so a LoginEntryViewModel logs with the prefix "LoginEntryViewModel#
     * ".
     */
    val tag: String = this::class.java.simpleName + "# "

    /**
     * Mutable, so the scope passed to the constructor can be replaced later.
     */
    var coroutineScope = coroutineScope

    var job: Job? = null

    /**
     * Runs in the base constructor, before any subclass property initializer or init block.
     */
    init {
        registerEvents()
    }

    private fun registerEvents() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "AccountBusEventManager.register(...) called")
        AccountBusEventManager.register(this)
    }

    private fun unregisterEvents() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "AccountBusEventManager.unregister(...) called")
        AccountBusEventManager.unregister(this)

    }

    /**
     * Does nothing when job is null. Any Exception or Error thrown while cancelling is swallowed,
     * and its stack trace is printed only in DEBUG_MODE.
     */
    fun cancelOperation() {
        try {
            job?.cancel()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Error) {
            if (DEBUG_MODE) e.printStackTrace()
        }
    }

    /**
     * The eventType string must match the one the bus posts. A type not listed in the when below
     * is ignored.
     */
    @OmniSubscribe(eventType = "channel_account_cancel")
    fun onCancel(type: AccountResult.Type) {
        if (DEBUG_MODE) Log.d(
            "OmniSDK=> $tag",
            "AccountEventType.ChannelCancel posted($type)"
        )
        when (type) {
            AccountResult.Type.LOGIN -> onChannelLoginCancel()
            AccountResult.Type.SWITCH -> onChannelSwitchCancel()
            AccountResult.Type.BIND -> onChannelBindCancel()
            AccountResult.Type.LOGOUT -> onChannelLogoutCancel()
            else -> {}
        }
    }

    @OmniSubscribe(eventType = "channel_account_failure")
    fun onFailure(resultType: AccountResult.Type, channelFailureResult: Pair<Int, String>) {

        if (DEBUG_MODE)
            Log.e(
                "OmniSDK=> $tag",
                "AccountEventType.ChannelFailure posted($resultType) : $channelFailureResult"
            )
        when (resultType) {
            AccountResult.Type.LOGIN -> onChannelLoginFailure(channelFailureResult)
            AccountResult.Type.SWITCH -> onChannelSwitchFailure(channelFailureResult)
            AccountResult.Type.BIND -> onChannelBindFailure(channelFailureResult)
            AccountResult.Type.LOGOUT -> onChannelLogoutFailure(channelFailureResult)
            else -> {}
        }
    }

    /**
     * Both maps arrive with every success event, but only BIND uses channelBindData, passing it
     * first, and LOGOUT uses neither map.
     */
    @OmniSubscribe(eventType = "channel_account_success")
    fun onSuccess(
        resultType: AccountResult.Type,
        channelLoginData: Map<String, Any>,
        channelBindData: Map<String, Any>
    ) {
        if (DEBUG_MODE)
            Log.d(
                "OmniSDK=> $tag",
                "AccountEventType.ChannelSuccess posted($resultType) ]"
            )
        when (resultType) {
            AccountResult.Type.LOGIN -> onChannelLoginSuccess(channelLoginData)
            AccountResult.Type.SWITCH -> onChannelSwitchSuccess(channelLoginData)
            AccountResult.Type.BIND -> onChannelBindSuccess(channelBindData, channelLoginData)
            AccountResult.Type.LOGOUT -> onChannelLogoutSuccess()
            else -> {}
        }
    }

    /**
     * Unregistering before super.onCleared keeps the bus from calling hooks on a cleared instance.
     */
    public override fun onCleared() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onCleared() called")
        unregisterEvents()
        super.onCleared()
    }

    /**
     * Empty hooks for subclasses to override. Each one is called only from the matching subscriber
     * method above.
     */
    open fun onChannelLoginSuccess(loginMapData: Map<String, Any>) {

    }

    open fun onChannelLoginFailure(failureResult: Pair<Int, String>) {

    }

    open fun onChannelLoginCancel() {

    }

    open fun onChannelSwitchSuccess(loginMapData: Map<String, Any>) {

    }

    open fun onChannelSwitchFailure(failureResult: Pair<Int, String>) {

    }

    open fun onChannelSwitchCancel() {

    }

    open fun onChannelBindSuccess(
        bindMapData: Map<String, Any>,
        loginMapData: Map<String, Any>
    ) {

    }

    open fun onChannelBindFailure(failureResult: Pair<Int, String>) {

    }

    open fun onChannelBindCancel() {

    }

    open fun onChannelLogoutSuccess() {

    }

    open fun onChannelLogoutFailure(failureResult: Pair<Int, String>) {

    }

    open fun onChannelLogoutCancel() {

    }

}
