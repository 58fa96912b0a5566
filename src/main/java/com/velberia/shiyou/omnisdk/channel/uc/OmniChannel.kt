/*
 * Adapts the UCGameSdk to the shared Channel contract by turning Omni calls into SDK calls and SDK
 * events into OmniBus posts. onCreate registers the event receiver and then starts SDK init, and
 * onDestroy undoes both. Login, logout, pay and exit are started on the main thread, and their
 * outcomes usually come back later through the receiver's @Subscribe handlers. Those handlers
 * reach the shared callback helpers, which post to OmniBus. Three fields carry state between a
 * request and its later event: the current order for pay posts, a weak activity for role
 * submissions, and the pending exit callback.
 */
package com.velberia.shiyou.omnisdk.channel.uc

import android.app.Activity
import android.os.Bundle
import android.util.Log

import cn.gundam.sdk.shell.even.SDKEventReceiver
import cn.gundam.sdk.shell.even.Subscribe
import cn.gundam.sdk.shell.open.OrderInfo
import cn.gundam.sdk.shell.open.ParamInfo
import cn.gundam.sdk.shell.param.SDKParams
import cn.uc.gamesdk.UCGameSdk

import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toMap
import com.velberia.shiyou.omnisdk.basic.toSafeLong
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postInitFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postInitSuccessWithDelay
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayProjectFailure
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager

import java.lang.ref.WeakReference

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class OmniChannel : Channel() {
    /**
     * Prefix added to every debug log tag, so logs read "OmniSDK=> UcChannel# ...".
     */
    private val tag = "UcChannel# "
    /**
     * Set by pay and never cleared, so every later pay post refers to the most recent order, or
     * null if pay has not run yet.
     */
    private var currentOrder: Order? = null
    /**
     * Held weakly so this channel does not keep a destroyed activity alive; submitGameRoleData
     * reads it because the role callbacks get no activity.
     */
    private var cachedCurrentActivity: WeakReference<Activity>? = null
    @Volatile
    private var exitCallback: ExitCallback? = null
    private val eventReceiver = object : SDKEventReceiver() {

        //============= 初始化回调 =============
        @Subscribe(event = 1)
        private fun onInitSucc() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "init succeeded")
            callbackInitSucceeded()
        }

        @Subscribe(event = 2)
        private fun onInitFailed(message: String?) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "init failed, errorMessage = $message")
            callbackInitFailed(message)
        }

        //============= 登录回调 =============
        @Subscribe(event = 4)
        private fun onLoginSucc(sid: String?) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "login succeeded, sid = $sid")
            callbackLoginSucceeded(sid)
        }

        @Subscribe(event = 5)
        private fun onLoginFailed(message: String?) {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "login failed, errorMessage = $message")
            callbackLoginFailed(message)
        }

        //============= 注销回调 =============
        @Subscribe(event = 13)
        private fun onLogoutSucc() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onLogoutSucc() called")
            callbackLogoutSucceeded()
        }

        @Subscribe(event = 14)
        private fun onLogoutFailed() {
            if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "onLogoutFailed() called")
            callbackLogoutFailed()
        }

        //============= 支付回调 =============
        @Subscribe(event = 8)
        private fun onPayUserExit(orderInfo: OrderInfo?) {
            // The order id and amount default to "" and are only used in the log line.
            val cpOrderId: String = orderInfo?.orderId ?: ""
            val orderAmount: Any = orderInfo?.orderAmount ?: ""
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayUserExit(...) called, [ $cpOrderId , $orderAmount ]")
            // Reported as a failure whose cause and reason are both payUnKnown, never as a
            // success.
            callbackPayFinished()
        }

        @Subscribe(event = 7)
        private fun onCreateOrderSucc(orderInfo: OrderInfo?) {
            // Only logs; nothing is posted to OmniBus for this event.
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onCreateOrderSucc(...) called, orderId = ${orderInfo?.orderId}")
        }

        //============= 退出回调 =============
        @Subscribe(event = 15)
        private fun onExitSucc(message: String?) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onExitSucc(...) called, message = $message")
            callbackExitResult(true)
        }

        @Subscribe(event = 16)
        private fun onExitCancelled(errorMsg: String?) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onExitCancelled(...) called, errorMessage = $errorMsg")
            callbackExitResult(false)
        }
    }

    override fun isSupported(functionName: String): Boolean {
        // Matches on enum names, so "SINGLETON_PAY" gives true and any other string, including
        // other casings, gives false.
        return when (functionName) {
            ChannelFunctionName.SINGLETON_LOGIN.name, ChannelFunctionName.SINGLETON_PAY.name -> true
            else -> false
        }
    }

    override fun onCreate(activity: Activity, bundle: Bundle?) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onCreate(...) called")
        // Clears any reference left by an earlier onCreate before storing the new activity.
        cachedCurrentActivity?.clear()
        cachedCurrentActivity = WeakReference(activity)
        MainScope().launch {
            // The receiver is registered before initSdk is called, so handlers are in place when
            // the SDK posts its init result.
            getUcGameSdk().registerSDKEventReceiver(eventReceiver)
            initUcSdk(activity)
        }
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onDestroy(...) called")
        // After this the receiver gets no more SDK events, and the null activity makes
        // submitGameRoleData return early.
        getUcGameSdk().unregisterSDKEventReceiver(eventReceiver)
        cachedCurrentActivity?.clear()
        cachedCurrentActivity = null
    }

    override fun login(activity: Activity, loginParam: Map<String, String>) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "login(...) called")
        MainScope().launch {
            try {
                // Only a synchronous throw is handled here; the login result itself reaches
                // onLoginSucc or onLoginFailed.
                getUcGameSdk().login(activity, null)
            } catch (e: Exception) {
                if (DEBUG_MODE)e.printStackTrace()
                if (DEBUG_MODE)Log.e("OmniSDK=> $tag", "Login Exception = $e")
                callbackLoginFailed(e.localizedMessage ?: "")
            }
        }
    }

    override fun getChannelPayExtInfo(product: Product): String {
        val extInfoMap = mutableMapOf<String, String>()
        // With no logged-in user this is null and accountId becomes an empty string.
        val channelUid: String? = CoreAccountManager.instance.user?.authUserId?.toChannelAccountUid()
        extInfoMap["accountId"] = channelUid ?: ""
        extInfoMap["amount"] = product.payAmount.toString()
        // Produces a JSON object with exactly the keys accountId and amount, where amount is
        // payAmount.toString().
        return extInfoMap.toJson()
    }

    override fun pay(activity: Activity, product: Product, order: Order) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "pay(...) called, [ product = $product , order = $order ]")
        // Stored before the coroutine starts, so pay events posted later for this purchase carry
        // this order.
        currentOrder = order
        MainScope().launch {
            try {
                // A null result from toMap is replaced by an empty map.
                val extJsonMap: Map<String, Any?> = order.extJson.toMap() ?: emptyMap()
                val accountId = "${extJsonMap["channelUid"]}".toChannelAccountUid()
                val signKey = "${extJsonMap["nonceStr"]}"
                // The sign value is taken from the order's extJson under nonceStr, with signType
                // fixed to "MD5".
                getUcGameSdk().pay(activity, SDKParams().apply {
                    put("amount", product.payAmount.toString())
                    put("cpOrderId", order.orderId)
                    put("accountId", accountId)
                    put("signType", "MD5")
                    put("sign", signKey)
                })
            } catch (e: Exception) {
                if (DEBUG_MODE)e.printStackTrace()
                if (DEBUG_MODE)Log.e("OmniSDK=> $tag", "Pay Exception = $e")
                // The cause is the payFailed pair unchanged; the reason keeps its code but swaps
                // in the exception message, or "" when that is null.
                callbackPayFailed(OmniResponseCode.payFailed, OmniResponseCode.payFailed.run { first to (e.localizedMessage ?: "") })
            }
        }
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        // Entering the game, creating a role and levelling up all send the same role submission.
        submitGameRoleData(roleInfo)
    }

    override fun onCreateRole(roleInfo: RoleInfo) {
        submitGameRoleData(roleInfo)
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        submitGameRoleData(roleInfo)
    }

    override fun logout(activity: Activity) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "logout(...) called")
        MainScope().launch {
            try {
                // As with login, the result normally arrives through the receiver's logout
                // handlers rather than here.
                getUcGameSdk().logout(activity, null)
            } catch (e: Exception) {
                if (DEBUG_MODE)e.printStackTrace()
                if (DEBUG_MODE)Log.e("OmniSDK=> $tag", "Logout Exception = $e")
                callbackLogoutFailed(e.localizedMessage ?: "")
            }
        }
    }

    override fun onExit(activity: Activity, callback: ExitCallback) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onExit(...) called")
        MainScope().launch {
            // Saved before exit is called so that the exit handlers find this callback when they
            // fire.
            exitCallback = callback
            try {
                getUcGameSdk().exit(activity, null)
            } catch (e: Exception) {
                if (DEBUG_MODE)e.printStackTrace()
                if (DEBUG_MODE)Log.e("OmniSDK=> $tag", "Exit Exception = $e")
                // A throw from exit is treated as a confirmed exit, so the caller is still told to
                // exit.
                callbackExitResult(true)
            }
        }
    }

    /**
     * Called from onCreate's coroutine after the receiver is registered; success is reported only
     * by the receiver, not here.
     */
    private fun initUcSdk(activity: Activity) {
        try {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "initUcSdk(...) called")
            val gameParamInfo = ParamInfo().apply {
                gameId = ucGameId
                orientation = ucGameOrientation
            }
            getUcGameSdk().initSdk(activity, SDKParams().apply {
                put("gameParams", gameParamInfo)
                // Tells the SDK that the game has not already asked for permissions.
                put("game_had_request_permission", false)
            })
        } catch (e: Exception) {
            if (DEBUG_MODE)e.printStackTrace()
            if (DEBUG_MODE)Log.e("OmniSDK=> $tag", "Init Exception = $e")
            // Uses e.toString(), which puts the exception class before its message, unlike the
            // other failure paths, which use localizedMessage.
            callbackInitFailed(e.toString())
        }
    }

    private fun submitGameRoleData(roleInfo: RoleInfo) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "submitGameRoleData(...) called")
        // Returns quietly when no activity is cached, which is the case before onCreate, after
        // onDestroy, or once the weak reference has been cleared.
        val activity: Activity = cachedCurrentActivity?.get() ?: return
        try {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "submitGameRoleData: $roleInfo")
            getUcGameSdk().submitRoleData(activity, SDKParams().apply {
                put("roleId", roleInfo.roleId)
                put("roleName", roleInfo.roleName)
                // Level and creation time go to the SDK as Long values via toSafeLong, which is
                // given 1L for the level and 0L for the creation time.
                put("roleLevel", roleInfo.roleLevel.toSafeLong(1L))
                put("roleCTime", roleInfo.roleCreateTime.toSafeLong(0L))
                put("zoneId", roleInfo.zoneId)
                put("zoneName", roleInfo.zoneName)
            })
        } catch (e: Exception) {
            // Failures are only printed in debug builds; no bus post is made.
            if (DEBUG_MODE)e.printStackTrace()
        }
    }

    private fun callbackInitFailed(initError: String?) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $tag", "callbackInitFailed(...) called, initError = $initError")
        // A null message falls back to the text half of unknownError.
        OmniBus.postInitFailure(initError ?: OmniResponseCode.unknownError.second)
    }

    private fun callbackInitSucceeded() {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "callbackInitSucceeded(...) called")
        OmniBus.postInitSuccessWithDelay()
    }

    private fun callbackLoginSucceeded(sid: String?) {
        // The session id goes out under "auth_token" even when it is null.
        OmniBus.postAccountChannelSuccess(AccountResult.Type.LOGIN, mapOf("auth_token" to sid))
    }

    private fun callbackLoginFailed(errorMessage: String?) {
        OmniBus.postAccountChannelFailure(AccountResult.Type.LOGIN, OmniResponseCode.loginFailed.run { first to (errorMessage ?: "") })
    }

    private fun callbackLogoutSucceeded() {
        OmniBus.postAccountChannelSuccess(AccountResult.Type.LOGOUT)
    }

    private fun callbackLogoutFailed(errorMessage: String = "") {
        // onLogoutFailed uses the default, so its post carries an empty message.
        OmniBus.postAccountChannelFailure(AccountResult.Type.LOGOUT, OmniResponseCode.logoutFailed.run { first to errorMessage })
    }

    private fun callbackPayFinished() {
        // The same payUnKnown pair serves as both cause and reason.
        OmniBus.postPayProjectFailure(OmniResponseCode.payUnKnown, OmniResponseCode.payUnKnown, currentOrder)
    }

    private fun callbackPayFailed(cause: Pair<Int, String>, reason: Pair<Int, String>) {
        OmniBus.postPayProjectFailure(cause, reason, currentOrder)
    }

    private fun callbackExitResult(succeeded: Boolean) {
        // Only a confirmed exit calls the callback; on a cancel the caller hears nothing.
        if (succeeded) {
            exitCallback?.onExit(true)
        }
        // Cleared on both paths so that a later exit event cannot reach the same callback again.
        exitCallback = null
    }

    /**
     * Every SDK call in this class goes through this method, which returns UCGameSdk.defaultSdk().
     */
    internal fun getUcGameSdk(): UCGameSdk {
        return UCGameSdk.defaultSdk()
    }

}
