/*
 * Forwards the host SDK's plugin callbacks to the WhaleSDK singleton: lifecycle, init, account,
 * role, mission, fun code, announcement, loading, virtual currency, custom events and payments.
 * Each override logs only when DEBUG_MODE is on, turns the arguments into Whale's own types
 * (MissionInfo, FunCodeInfo, the currency info classes, JSONObject or a convert result) and then
 * makes one or two WhaleSDK calls. The only state kept between calls is a weak reference to the
 * Activity, set in onCreate and read by onPayStart(product). Payment callbacks that arrive with
 * only a trade number, or with a PayResult, read the product and order back from the local
 * database inside a coroutine on the main dispatcher. The @Deprecated @Keep methods mirror the
 * newer overrides; their reporting differs only where noted.
 */
package com.velberia.shiyou.omnisdk.plugin.whale

import android.app.Activity
import android.os.Bundle
import android.util.Log

import androidx.annotation.Keep

import com.velberia.shiyou.omnisdk.basic.base64
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.sdkDatabase
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager
import com.velberia.shiyou.omnisdk.core.plugin.DataPlugin
import com.fenredor.data.client.whalesdk.FunCodeInfo
import com.fenredor.data.client.whalesdk.MissionInfo
import com.fenredor.data.client.whalesdk.VirtualCurrencyConsumeInfo
import com.fenredor.data.client.whalesdk.VirtualCurrencyGainInfo
import com.fenredor.data.client.whalesdk.VirtualCurrencyInfo
import com.fenredor.data.client.whalesdk.impl.WhaleSDK

import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class OmniPlugin : DataPlugin() {

    /**
     * Appended to the "OmniSDK=> " prefix of every log tag in this class; nothing is logged when
     * DEBUG_MODE is off.
     */
    private val tag = "whale-plugin#"

    /**
     * Sends the consume count through onEvent rather than a dedicated Whale call. The id and
     * description both end with the channel name (channel "abc" gives id "recharge.abc"), eventVal
     * is fixed at 0 and the body is the map {"number" to consumeNum} turned into a string by
     * toJson. If that string does not parse as a JSON object, onEvent sends an empty object and
     * the number is lost.
     */
    override fun dataConsumeEvent(roleInfo: RoleInfo, consumeNum: Int) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "dataConsumeEvent, consumeNum: $consumeNum")
        }
        onEvent(
            roleInfo,
            "recharge.${SDKInfo.omniChannelName}",
            "魔石消耗.${SDKInfo.omniChannelName}",
            0,
            mapOf(
                "number" to consumeNum
            ).toJson()
        )
    }

    /**
     * Runs the base behaviour first, then passes the same key and value unchanged to WhaleSDK.
     */
    override fun addCommonAttribute(key: String, value: String) {
        super.addCommonAttribute(key, value)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "addCommonAttribute, key-value: $key-$value")
        }
        WhaleSDK.instance().addCommonAttribute(key, value)
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onLoginSuccess() {
        val accountId = CoreAccountManager.instance.user?.cpUid
        val accountToken = CoreAccountManager.instance.user?.tokenId
        val accountBase64 = CoreAccountManager.instance.user?.toJson()?.base64()
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onLoginSuccess, accountId: ${accountId}")
        }
        // onLoginSuccess must come before onAccountLogin, matching the order in
        // onAccountLoginSuccess; the account JSON is sent base64-encoded.
        WhaleSDK.instance().onLoginSuccess(OmniResponseCode.success.first, accountBase64)
        WhaleSDK.instance().onAccountLogin(accountId, accountToken)
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onLoginCancel() {
        // 取消登录
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onLoginCancel")
        }
        // The cancel is reported with the fixed accountCancelled code and message, whatever the
        // caller knows.
        WhaleSDK.instance()
            .onLoginCancel(OmniResponseCode.accountCancelled.first, OmniResponseCode.accountCancelled.second)
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        // 登录失败
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onLoginFail, ${sdkResult}--${channelResult}")
        }
        // Only sdkResult is split into code and message. channelResult is sent as Kotlin's Pair
        // text, so (1002, "denied") arrives as "(1002, denied)".
        WhaleSDK.instance().onLoginFail(sdkResult.first, sdkResult.second, channelResult.toString())
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onLogoutFinish(sdkResult: Pair<Int, String>) {
        // 登出完成
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onLogoutFinish, $sdkResult")
        }
        // The logout result is reported through onLogoutFinish with the sdk code and message.
        WhaleSDK.instance().onLogoutFinish(sdkResult.first, sdkResult.second)
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onAccountLogout() {
        // Whale账号登出
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onAccountLogout")
        }
        // Ends the account session on the Whale side; the logout result is reported separately.
        WhaleSDK.instance().onAccountLogout()
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onPayStart(activity: Activity, product: Product, order: Order) {
        // Converts the product and order before the call. additionalParams from the converted info
        // is passed as a separate argument next to the info itself.
        val payInfo = convert(product, order)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onPayStart payInfo: $payInfo")
        }
        WhaleSDK.instance().onPay(activity, payInfo, payInfo.additionalParams)
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onPayCancel(gameTradeNo: String) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onPayCancel gameTradeNo: $gameTradeNo")
        }
        // A new scope is made on every call and is not tied to any lifecycle.
        // ApplicationContextProvider.autoContext must be set, otherwise the !! throws inside the
        // coroutine. The product and the order are both looked up by the same gameTradeNo.
        CoroutineScope(Dispatchers.Main).launch {
            val context = ApplicationContextProvider.autoContext!!
            val product = sdkDatabase(context).productDao().getProduct(gameTradeNo)
            val order = sdkDatabase(context).orderDao().getProductByGameTradeNo(gameTradeNo)
            // Without a stored product nothing is reported. The order may be missing, in which
            // case convert gets null and the cancel carries an empty order id.
            if (product != null) {
                val payInfo = convert(product, order)
                if (DEBUG_MODE) {
                    Log.i("OmniSDK=> $tag", "onPayCancel payInfo: $payInfo")
                }
                WhaleSDK.instance()
                    .onPayCancel(payInfo, convertCancel(order?.orderId ?: "", product.gameTradeNo))
            }
        }
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onPaySuccess(payResult: PayResult) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onPaySuccess payResult: $payResult")
        }
        CoroutineScope(Dispatchers.Main).launch {
            // A PayResult without an order ends the coroutine silently. The product is then found
            // through the order's gameTradeNo.
            val order = payResult.order ?: return@launch
            val context = ApplicationContextProvider.autoContext!!
            val product = sdkDatabase(context).productDao().getProduct(order.gameTradeNo)
            if (product != null) {
                val payInfo = convert(product, order)
                if (DEBUG_MODE) {
                    Log.i("OmniSDK=> $tag", "onPaySuccess payInfo: $payInfo")
                }
                // The four-argument convert builds the result from the order id, the sdk and
                // channel code/message pairs, and the product's trade number.
                WhaleSDK.instance().onPaySuccess(
                    payInfo,
                    convert(order.orderId, payResult.sdkCodeMsg, payResult.channelCodeMsg, product.gameTradeNo)
                )
            }
        }
    }

    @Deprecated(message = "OmniSDK2.1.4开始该方法不再被反射调用")
    @Keep
    fun onPayFail(payResult: PayResult) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onPayFail payResult: $payResult")
        }
        // Same lookup path as onPaySuccess(PayResult); only the final Whale call differs.
        CoroutineScope(Dispatchers.Main).launch {
            val order = payResult.order ?: return@launch
            val context = ApplicationContextProvider.autoContext!!
            val product = sdkDatabase(context).productDao().getProduct(order.gameTradeNo)
            if (product != null) {
                val payInfo = convert(product, order)
                if (DEBUG_MODE) {
                    Log.i("OmniSDK=> $tag", "onPayFail payInfo: $payInfo")
                }
                WhaleSDK.instance().onPayFail(
                    payInfo,
                    convert(order.orderId, payResult.sdkCodeMsg, payResult.channelCodeMsg, product.gameTradeNo)
                )
            }
        }
    }

    /**
     * Nothing is forwarded when login starts.
     */
    override fun onAccountLoginStart() {

    }

    /**
     * Same two Whale calls as the deprecated onLoginSuccess, but the values come from the user
     * passed in, not from CoreAccountManager.
     */
    override fun onAccountLoginSuccess(user: User) {
        val accountId = user.cpUid
        val accountToken = user.tokenId
        val accountBase64 = user.toJson().base64()
        if (DEBUG_MODE) {
            Log.d(
                "OmniSDK=> $tag",
                "onAccountLoginSuccess : $accountId"
            )
        }
        WhaleSDK.instance().onLoginSuccess(OmniResponseCode.success.first, accountBase64)
        WhaleSDK.instance().onAccountLogin(accountId, accountToken)
    }

    override fun onInitStart() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onInitStart")
        }
        // Marks the start of init on the Whale side; success or failure follows through the two
        // overrides below.
        WhaleSDK.instance().onInitStart()
    }

    override fun onInitSuccess() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onInitSuccess")
        }
        // Always reports the fixed code 200, this message and "200" as the channel code, whatever
        // the init produced.
        WhaleSDK.instance().onInitSuccess(200, "Game Init Success", "200")
    }

    override fun onInitFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onInitFail: { $sdkResult , $channelResult }")
        }
        // Unlike the login failure, only the channel code is sent, as text; the channel message is
        // dropped, so (1002, "timeout") arrives as "1002".
        WhaleSDK.instance().onInitFail(sdkResult.first, sdkResult.second, channelResult.first.toString())
    }

    override fun onAccountLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "onAccountLoginFail, ${sdkResult}--${channelResult}")
        }
        // Reports exactly what the deprecated onLoginFail reports, including the Pair text for the
        // channel result.
        WhaleSDK.instance().onLoginFail(sdkResult.first, sdkResult.second, channelResult.toString())
    }

    override fun onAccountLoginCancel() {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "onAccountLoginCancel")
        }
        WhaleSDK.instance()
            .onLoginCancel(OmniResponseCode.accountCancelled.first, OmniResponseCode.accountCancelled.second)
    }

    /**
     * Whale's account logout is sent at the start of logout. Completion is reported later by
     * onAccountLogoutSuccess or onAccountLogoutFail, and both of them use onLogoutFinish.
     */
    override fun onAccountLogoutStart() {
         // Whale账号登出
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onAccountLogoutStart")
        }
        WhaleSDK.instance().onAccountLogout()
    }

    override fun onAccountLogoutSuccess() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onAccountLogoutSuccess")
        }
        // Success uses the fixed success code and message from OmniResponseCode.
        WhaleSDK.instance()
            .onLogoutFinish(OmniResponseCode.success.first, OmniResponseCode.success.second)
    }

    override fun onAccountLogoutFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "onAccountLogoutFail")
        }
        // Failure goes through the same onLogoutFinish call as success, with the sdk code and
        // message; channelResult is not forwarded.
        WhaleSDK.instance().onLogoutFinish(sdkResult.first, sdkResult.second)
    }

    /**
     * A weak reference, so this plugin does not keep the Activity alive. It is null until onCreate
     * runs and gives null once the Activity has been collected; in both cases onPayStart(product)
     * reports nothing.
     */
    private var cacheActivity: WeakReference<Activity>? = null

    override fun onCreate(activity: Activity, bundle: Bundle?) {
        super.onCreate(activity, bundle)
        // The previous reference is cleared before it is replaced, so after repeated onCreate
        // calls only the latest Activity is held.
        cacheActivity?.clear()
        cacheActivity = WeakReference(activity)

        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onCreate-onInitStart")
        }

        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onCreate-init, appId-channel: ${SDKInfo.omniAppId}-${SDKInfo.omniChannelName}")
        }
        // Whale is initialised with the host's app id and channel name, and onDeviceConnect is
        // sent after init.
        WhaleSDK.instance().init(activity, SDKInfo.omniAppId, SDKInfo.omniChannelName)
        WhaleSDK.instance().onDeviceConnect()
    }

    override fun onApplicationTerminate() {
        super.onApplicationTerminate()
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onApplicationTerminate-destroy")
        }
        // Tears down WhaleSDK after the base class has handled termination.
        WhaleSDK.instance().destroy()
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onResume")
        }
        // The same Activity is handed to Whale's resume hook.
        WhaleSDK.instance().onResume(activity)
    }

    override fun onPause(activity: Activity) {
        super.onPause(activity)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onPause")
        }
        // The same Activity is handed to Whale's pause hook.
        WhaleSDK.instance().onPause(activity)
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onRoleLevelUp roleLevel: ${roleInfo.roleLevel}")
        }
        // Only the role level is forwarded; the rest of roleInfo is not sent.
        WhaleSDK.instance().onRoleLevelUp(roleInfo.roleLevel)
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onEnterGame roleInfo: $roleInfo")
        }
        // Entering the game is reported to Whale as a role login, using the converted role.
        WhaleSDK.instance().onRoleLogin(convert(roleInfo))
    }

    override fun onCreateRole(roleInfo: RoleInfo) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onCreateRole roleInfo: $roleInfo")
        }
        // Creating a role is reported to Whale as a role registration.
        WhaleSDK.instance().onRoleRegister(convert(roleInfo))
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        super.onNewUserMission(roleInfo)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onNewUserMission")
        }
        // roleInfo goes only to the base class; Whale gets a call with no arguments.
        WhaleSDK.instance().onNewUserMission()
    }

    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        missionType: Int,
        missionCount: Int,
        customParams: String
    ) {
        super.onMissionBegin(roleInfo, missionId, missionName, missionType, missionCount, customParams)
        // roleInfo and customParams go only to the base class. MissionInfo takes id, name, type
        // and count in that order, and the success and fail overrides build it the same way.
        val missionInfo = MissionInfo(missionId, missionName, missionType, missionCount)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onMissionBegin, missionInfo: $missionInfo")
        }
        WhaleSDK.instance().onMissionBegin(missionInfo)
    }

    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        missionType: Int,
        missionCount: Int,
        customParams: String
    ) {
        super.onMissionSuccess(roleInfo, missionId, missionName, missionType, missionCount, customParams)
        // Built exactly like onMissionBegin's MissionInfo, then reported as a success.
        val missionInfo = MissionInfo(missionId, missionName, missionType, missionCount)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onMissionSuccess, missionInfo: $missionInfo")
        }
        WhaleSDK.instance().onMissionSuccess(missionInfo)
    }

    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        missionType: Int,
        missionCount: Int,
        customParams: String
    ) {
        super.onMissionFail(roleInfo, missionId, missionName, missionType, missionCount, customParams)
        // Built exactly like onMissionBegin's MissionInfo, then reported as a failure.
        val missionInfo = MissionInfo(missionId, missionName, missionType, missionCount)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onMissionFail, missionInfo: $missionInfo")
        }
        WhaleSDK.instance().onMissionFail(missionInfo)
    }

    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        super.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        // The private and public fun code overrides build the same FunCodeInfo and differ only in
        // which Whale method they call; roleInfo is not forwarded.
        val funCodeInfo = FunCodeInfo(funCode, funCodeDesc, funCodeType, funCodeBatchId)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onPrivateFunCodeUse, funCodeInfo: $funCodeInfo")
        }
        WhaleSDK.instance().onPrivateFunCodeUse(funCodeInfo)
    }

    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        super.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        val funCodeInfo = FunCodeInfo(funCode, funCodeDesc, funCodeType, funCodeBatchId)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onPublicFunCodeUse, funCodeInfo: $funCodeInfo")
        }
        // Same FunCodeInfo as the private overload, sent through the public fun code method.
        WhaleSDK.instance().onPublicFunCodeUse(funCodeInfo)
    }

    override fun onOpenAnnouncement() {
        super.onOpenAnnouncement()
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onOpenAnnouncement")
        }
        // Each announcement, loading and config hook runs the base class first and then makes one
        // WhaleSDK call with no arguments.
        WhaleSDK.instance().onOpenAnnouncement()
    }

    override fun onCloseAnnouncement() {
        super.onCloseAnnouncement()
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onCloseAnnouncement")
        }
        WhaleSDK.instance().onCloseAnnouncement()
    }

    override fun onGameLoadResource() {
        super.onGameLoadResource()
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onGameLoadResource")
        }
        WhaleSDK.instance().onGameLoadResource()
    }

    override fun onGameLoadConfig() {
        super.onGameLoadConfig()
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onGameLoadConfig")
        }
        WhaleSDK.instance().onGameLoadConfig()
    }

    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo,
        consumeAmount: Int,
        virtualCurrencyType: String,
        currencyAmount: Int,
        itemName: String,
        itemAmount: Int,
        itemType: String
    ) {
        super.onVirtualCurrencyConsume(
            roleInfo,
            consumeAmount,
            virtualCurrencyType,
            currencyAmount,
            itemName,
            itemAmount,
            itemType
        )
        // The arguments are positional. itemAmount comes before itemName here, which differs from
        // this method's own parameter order, so any change must keep the constructor's order. The
        // second argument is a fixed empty string.
        val currencyInfo = VirtualCurrencyConsumeInfo(
            consumeAmount,
            "",
            virtualCurrencyType,
            currencyAmount,
            itemAmount,
            itemName,
            itemType
        )
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onVirtualCurrencyConsume, currencyInfo: $currencyInfo")
        }
        WhaleSDK.instance().onVirtualCurrencyConsume(currencyInfo)
    }

    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        currencyAmount: Int,
        gameTradeNo: String
    ) {
        super.onVirtualCurrencyPurchase(roleInfo, amount, virtualCurrencyType, currencyAmount, gameTradeNo)
        // The trade number goes in the second position. Purchases go to
        // onVirtualCurrencyGainForPurchased, while rewards below go to onVirtualCurrencyGain.
        val currencyInfo = VirtualCurrencyInfo(
            amount,
            gameTradeNo,
            virtualCurrencyType,
            currencyAmount
        )
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onVirtualCurrencyPurchase, currencyInfo: $currencyInfo")
        }
        WhaleSDK.instance().onVirtualCurrencyGainForPurchased(currencyInfo)
    }

    override fun onVirtualCurrencyReward(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        currencyAmount: Int,
        gainChannel: String,
        gainChannelType: String,
        gameTradeNo: String
    ) {
        super.onVirtualCurrencyReward(
            roleInfo,
            amount,
            virtualCurrencyType,
            currencyAmount,
            gainChannel,
            gainChannelType,
            gameTradeNo
        )
        // Same leading fields as the purchase info, plus the gain channel and its type.
        val currencyInfo = VirtualCurrencyGainInfo(
            amount,
            gameTradeNo,
            virtualCurrencyType,
            currencyAmount,
            gainChannel,
            gainChannelType
        )
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onVirtualCurrencyReward, currencyInfo: $currencyInfo")
        }
        WhaleSDK.instance().onVirtualCurrencyGain(currencyInfo)
    }

    /**
     * Runs the base class first, then sends the event to Whale with the body parsed into a
     * JSONObject. dataConsumeEvent also routes its events through here.
     */
    override fun onEvent(
        roleInfo: RoleInfo,
        eventId: String,
        eventDesc: String,
        eventVal: Int,
        eventBody: String
    ) {
        super.onEvent(roleInfo, eventId, eventDesc, eventVal, eventBody)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onEvent, eventId-$eventId, eventDesc-$eventDesc, eventVal-$eventVal, eventBody-$eventBody")
        }
        // An unparsable body is sent as an empty object
        val whaleCustomMap = try {
            JSONObject(eventBody)
        } catch (e: Throwable) {
            JSONObject()
        }
        // Because all Throwables are caught, a body such as "[1]" or an empty string reaches Whale
        // as {} and the event itself is still sent.
        WhaleSDK.instance().onEvent(eventId, eventDesc, eventVal, whaleCustomMap)
    }

    /**
     * Order creation is only logged; nothing is sent to Whale.
     */
    override fun onPayCreateOrderSuccess(product: Product, order: Order) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onPayCreateOrderSuccess : [ $product , $order ]")
        }
    }

    /**
     * No order exists yet, so convert gets null. Whale needs an Activity, so the call is skipped
     * when onCreate has not run or the Activity has been collected.
     */
    override fun onPayStart(product: Product) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onPayStart : [ $product ]")
        }
        cacheActivity?.get()?.let {
            val payInfo = convert(product, null)
            WhaleSDK.instance().onPay(it, payInfo, payInfo.additionalParams)
        }
    }

    override fun onPayFinish(payInfo: PayInfo) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $tag", "onPayFinish, payInfo: $payInfo")
        }
        // The single-argument convert turns the host PayInfo into Whale's type.
        WhaleSDK.instance().onPayFinish(convert(payInfo))
    }

    override fun onPayCancel(product: Product, order: Order) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "onPayCancel: [ $product , $order ]")
        }
        // The order is non-null here, so its id is used directly. In the trade-number overload the
        // id falls back to an empty string.
        val info = convert(product, order)
        WhaleSDK.instance()
            .onPayCancel(info, convertCancel(order.orderId, product.gameTradeNo))
    }

    override fun onPaySuccess(product: Product, order: Order) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "onPaySuccess : [ $product , $order ]")
        }
        val info = convert(product, order)
        // No channel result is available here, so the paySuccess pair is sent as both the sdk and
        // the channel result.
        WhaleSDK.instance().onPaySuccess(
            info,
            convert(
                order.orderId, OmniResponseCode.paySuccess, OmniResponseCode.paySuccess, product.gameTradeNo
            )
        )
    }

    override fun onPayFail(
        sdkResult: Pair<Int, String>,
        channelResult: Pair<Int, String>,
        product: Product,
        order: Order?
    ) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $tag", "onPayFail : [ $sdkResult , $channelResult , $product ]")
        }
        // The order is optional on failure. A null order gives convert null and an empty order id
        // in the result.
        val info = convert(product, order)
        WhaleSDK.instance().onPayFail(
            info,
            convert(
                order?.orderId ?: "", sdkResult, channelResult, product.gameTradeNo
            )
        )
    }

    /**
     * Does not call the base class, unlike onEvent.
     */
    override fun trackChannelCustomEvent(eventId: String, eventDesc: String, eventVal: Int, eventData: Map<String, Any>) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "trackChannelCustomEvent:[ $eventId,$eventDesc,$eventVal]")
        }
        // The map is wrapped by JSONObject's map constructor rather than parsed from a string, so
        // there is no empty-object fallback here.
        val eventJsonObject = JSONObject(eventData)
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $tag", "eventJsonObject : $eventJsonObject")
        }
        WhaleSDK.instance().onEvent(eventId, eventDesc, eventVal, eventJsonObject)
    }

}
