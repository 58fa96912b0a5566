/*
 * Exposes the SDK's public entry points as one shared object that forwards nearly every call to
 * SdkProject.instance, passing API-level entities and callbacks through convert on the way down.
 * Results come back the other way: the OmniSubscribe handlers receive account and payment events
 * from OmniBus and hand them to the AccountNotifier and PayNotifier the game stored here. The bus
 * is set up in onApplicationCreate, and this object is registered with it in onCreate and
 * unregistered in onDestroy. Payment outcomes are also reported to
 * DataReportManager.InternalMonitor, using either the product and order OrderPayManager holds for
 * the payment in progress, or the product saved in pay when no order id came back.
 */
package com.velberia.shiyou.omnisdk.api

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier
import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.AdShowCallback
import com.velberia.shiyou.omnisdk.api.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.callback.Permission2Callback
import com.velberia.shiyou.omnisdk.api.callback.PermissionCallback
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.api.entity.InitParams
import com.velberia.shiyou.omnisdk.api.entity.PayInfo
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.ShareParam
import com.velberia.shiyou.omnisdk.api.interfaces.IOmni
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.ToastUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.getCpsOriginal
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.project.SdkProject
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager

/**
 * OmniSDK
 */
class OmniSDK private constructor() : IOmni {

    /**
     * Holds the one OmniSDK built through the private constructor; Kotlin creates holder when this
     * object is first accessed.
     */
    object SingletonHolder {
        val holder = OmniSDK()
    }

    companion object {
        /**
         * Java callers see this as a static getter because of JvmStatic; it copies
         * SingletonHolder.holder once, so every caller shares the same object.
         */
        @JvmStatic
        val instance: OmniSDK = SingletonHolder.holder

        /**
         * Prefix used as the tag in every LogUtils call in this class, and each of those calls
         * runs only when DEBUG_MODE is set.
         */
        const val tag = "OmniSDK# "
    }

    /**
     * Set by setAccountNotifier and read by the account event handlers; while it is null, the ?.
     * calls mean those events reach no game code.
     */
    private var accountNotifier: AccountNotifier? = null
    /**
     * Set by setPayNotifier; while null, pay events still go through reporting but the game hears
     * nothing.
     */
    private var payNotifier: PayNotifier? = null
    private var logoutCallback: ResponseCallback? = null

    /**
     * Volatile so a product written in pay is visible to onPayFailure even if the bus delivers
     * that event on another thread.
     */
    @Volatile
    private var productToBeReported: Product? = null

    /**
     * 公共方法
     */

    override fun getSDKVersion(): String {
        return SDK_VERSION
    }

    override fun getAppId(): String {
        return SDKInfo.omniAppId
    }

    override fun getChannelId(): String {
        return SDKInfo.omniChannelId
    }

    override fun getChannelName(): String {
        return SDKInfo.omniChannelName
    }

    override fun initialize(initParams: InitParams) {
        // InitParams is converted before SdkProject sees it; the same happens to every RoleInfo,
        // PayInfo, ShareParam and callback handed to SdkProject below.
        SdkProject.instance.initialize(convert(initParams))
    }

    override fun setInitNotifier(notifier: InitNotifier) {
        // The init notifier is handed to SdkProject, whereas the account and pay notifiers are
        // kept in this class's own fields.
        SdkProject.instance.setInitNotifier(convert(notifier))
    }

    override fun invokeMethod(methodName: String, vararg objects: Any) {
        // With no arguments there is nothing to convert, so the empty spread is forwarded
        // unchanged.
        if (objects.isEmpty()) {
            SdkProject.instance.invokeMethod(methodName, *objects)
            return
        }

        // Each argument keeps its position and only callbacks are swapped for their converted
        // form, so the arity is preserved; for example ("x", 3, responseCallback) becomes ("x", 3,
        // convert(responseCallback)).
        val paramsList = mutableListOf<Any>()
        for (param in objects) {
            // Branch order decides an argument that is both a ResponseCallback and a
            // ResultCallback: it is converted as a ResponseCallback.
            when (param) {
                is ResponseCallback -> {
                    paramsList.add(convert(param))
                }
                is ResultCallback -> {
                    paramsList.add(convert(param))
                }
                else -> {
                    paramsList.add(param)
                }
            }
        }

        SdkProject.instance.invokeMethod(methodName, *paramsList.toTypedArray())
    }

    override fun isMethodSupported(methodName: String): Boolean {
        return SdkProject.instance.isMethodSupported(methodName)
    }

    /**
     * 账户相关方法
     */

    override fun login(activity: Activity, loginParam: Map<String, String>) {
        SdkProject.instance.login(activity, loginParam)
    }

    override fun getAccountMode(context: Context): Int {
        return SdkProject.instance.getAccountMode(context)
    }

    override fun getSwitchAccountMode(context: Context): Int {
        return SdkProject.instance.getSwitchAccountMode(context)
    }

    override fun getBindAccountMode(context: Context): Int {
        return SdkProject.instance.getBindAccountMode(context)
    }

    override fun logout(activity: Activity) {
        if (DEBUG_MODE) LogUtils.i(tag, "logout...")
        SdkProject.instance.logout(activity)
    }

    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        SdkProject.instance.bindAccount(activity, bindParam)
    }

    override fun setAccountNotifier(notifier: AccountNotifier) {
        if (DEBUG_MODE) LogUtils.i(tag, "setAccountNotifier(...) called")
        accountNotifier = notifier
    }

    override fun getUserInfo(): String? {
        return SdkProject.instance.getUserInfo()
    }

    /**
     * 支付相关方法
     */

    override fun pay(activity: Activity, product: com.velberia.shiyou.omnisdk.api.entity.Product) {
        // Saved before the call so onPayFailure can still report the attempt when a failure
        // arrives without an order id; it is replaced by the next pay and never cleared in this
        // class.
        productToBeReported = convert(product)
        SdkProject.instance.pay(activity, convert(product))
    }

    override fun setPayNotifier(notifier: PayNotifier) {
        payNotifier = notifier
    }

    /**
     * 数据上报方法
     */

    override fun onCreateRole(roleInfo: RoleInfo) {
        SdkProject.instance.onCreateRole(convert(roleInfo))
    }

    override fun onEnterGame(roleInfo: RoleInfo) {
        SdkProject.instance.onEnterGame(convert(roleInfo))
    }

    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        SdkProject.instance.onRoleLevelUp(convert(roleInfo))
    }

    override fun onGameLoadResource() {
        SdkProject.instance.onGameLoadResource()
    }

    override fun onGameLoadConfig() {
        SdkProject.instance.onGameLoadConfig()
    }

    override fun onOpenAnnouncement() {
        SdkProject.instance.onOpenAnnouncement()
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        SdkProject.instance.onNewIntent(activity, intent)
    }

    override fun onCloseAnnouncement() {
        SdkProject.instance.onCloseAnnouncement()
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        SdkProject.instance.onNewUserMission(convert(roleInfo))
    }

    override fun onMissionBegin(
        roleInfo: RoleInfo, missionId: String, missionName: String,
        missionType: Int, missionMode: Int, customParams: String,
    ) {
        SdkProject.instance.onMissionBegin(
            convert(roleInfo), missionId, missionName,
            missionType, missionMode, customParams
        )
    }

    override fun onMissionSuccess(
        roleInfo: RoleInfo, missionId: String, missionName: String,
        missionType: Int, missionMode: Int, customParams: String,
    ) {
        SdkProject.instance.onMissionSuccess(
            convert(roleInfo), missionId, missionName,
            missionType, missionMode, customParams
        )
    }

    override fun onMissionFail(
        roleInfo: RoleInfo, missionId: String, missionName: String,
        missionType: Int, missionMode: Int, customParams: String,
    ) {
        SdkProject.instance.onMissionFail(
            convert(roleInfo), missionId, missionName,
            missionType, missionMode, customParams
        )
    }

    override fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventValue: Int, eventBody: String) {
        SdkProject.instance.onEvent(convert(roleInfo), eventId, eventDesc, eventValue, eventBody)
    }

    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo, funCode: String, funCodeDesc: String,
        funCodeType: String, funCodeBatchId: String,
    ) {
        SdkProject.instance.onPrivateFunCodeUse(
            convert(roleInfo), funCode, funCodeDesc,
            funCodeType, funCodeBatchId
        )
    }

    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo, funCode: String, funCodeDesc: String,
        funCodeType: String, funCodeBatchId: String,
    ) {
        SdkProject.instance.onPublicFunCodeUse(
            convert(roleInfo), funCode, funCodeDesc,
            funCodeType, funCodeBatchId
        )
    }

    override fun onPayFinish(payInfo: PayInfo) {
        SdkProject.instance.onPayFinish(convert(payInfo))
    }

    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String,
        count: Int, gameTradeNo: String,
    ) {
        SdkProject.instance.onVirtualCurrencyPurchase(
            convert(roleInfo), amount, virtualCurrencyType,
            count, gameTradeNo
        )
    }

    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String,
        count: Int, itemName: String, price: Int, itemType: String,
    ) {
        SdkProject.instance.onVirtualCurrencyConsume(
            convert(roleInfo), amount, virtualCurrencyType,
            count, itemName, price, itemType
        )
    }

    override fun onVirtualCurrencyReward(
        roleInfo: RoleInfo, amount: Int, virtualCurrencyType: String,
        count: Int, gainChannel: String, gainChannelType: String, gameTradeNo: String,
    ) {
        SdkProject.instance.onVirtualCurrencyReward(
            convert(roleInfo), amount, virtualCurrencyType,
            count, gainChannel, gainChannelType, gameTradeNo
        )
    }

    override fun addCommonAttribute(key: String, value: String) {
        SdkProject.instance.addCommonAttribute(key, value)
    }

    /**
     * 渠道素材封装
     */

    override fun showScoreDialog(context: Context, callback: ResponseCallback) {
        SdkProject.instance.showScoreDialog(context, convert(callback))
    }

    override fun onExit(activity: Activity, callback: ExitCallback, dismissDialogOnExit: Boolean) {
        SdkProject.instance.onExit(activity, convert(callback), dismissDialogOnExit)
    }

    override fun openUserCenter(context: Context) {
        SdkProject.instance.openUserCenter(context)
    }

    override fun dataConsumeEvent(roleInfo: RoleInfo, amount: Int) {
        SdkProject.instance.dataConsumeEvent(convert(roleInfo), amount)
    }

    override fun openBrowserActivity(context: Context, url: String, jsonParams: String) {
        // The url and JSON travel as the hrefUrl and customParams extras; the intent names no
        // component here and goes to SdkProject together with the context.
        val intent = Intent().apply {
            putExtra("hrefUrl", url)
            putExtra("customParams", jsonParams)
        }
        SdkProject.instance.openBrowserActivity(context, intent)
    }

    override fun getCpsName(context: Context): String {
        // Answered locally by the getCpsOriginal extension on SharePreferenceUtils, without going
        // through SdkProject.
        return SharePreferenceUtils.getCpsOriginal(context)
    }

    override fun isRewardAdReady(vararg objects: Any): Boolean {
        return SdkProject.instance.isRewardReady(*objects)
    }

    override fun loadRewardAd(context: Context, adId: String, callback: AdLoadCallback) {
        SdkProject.instance.loadReward(context, adId, convert(callback))
    }

    override fun showRewardAd(context: Context, adId: String, callback: AdShowCallback) {
        SdkProject.instance.showReward(context, adId, convert(callback))
    }

    override fun checkIsEmulator(context: Context, callback: EmulatorCallback?, suspectNum: Int): Boolean {
        return SdkProject.instance.checkIsEmulator(context, convert(callback), suspectNum)
    }

    override fun loadInterstitialAd(context: Context, adId: String, callback: AdLoadCallback) {
        SdkProject.instance.loadInterstitial(context, adId, convert(callback))
    }

    override fun showInterstitialAd(context: Context, adId: String, callback: AdShowCallback) {
        SdkProject.instance.showInterstitial(context, adId, convert(callback))
    }

    override fun isInterstitialAdReady(vararg objects: Any): Boolean {
        return SdkProject.instance.isInterstitialReady(*objects)
    }

    override fun loadBannerAd(activity: Activity, adId: String, callback: AdLoadCallback) {
        SdkProject.instance.loadBanner(activity, adId, convert(callback))
    }

    override fun showBannerAd(
        activity: Activity,
        adId: String,
        bannerPosition: Int,
        group: ViewGroup?,
        callback: AdShowCallback,
    ) {
        SdkProject.instance.showBanner(activity, adId, bannerPosition, group, convert(callback))
    }

    override fun isBannerAdReady(vararg objects: Any): Boolean {
        return SdkProject.instance.isBannerReady(*objects)
    }

    override fun hideBannerAd(activity: Activity, adId: String) {
        SdkProject.instance.hideBanner(activity, adId)
    }

    override fun getFriendInfo(activity: Activity, platform: String, callback: ResultCallback) {
        SdkProject.instance.getFriendInfo(activity, platform, convert(callback))
    }

    override fun invite(activity: Activity, platform: String, json: String, callback: ResultCallback) {
        SdkProject.instance.invite(activity, platform, json, convert(callback))
    }

    override fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback) {
        SdkProject.instance.share(activity, platform, convert(param), convert(callback))
    }

    override fun getSocialInfo(activity: Activity, platform: String, callback: ResultCallback) {
        SdkProject.instance.getSocialInfo(activity, platform, convert(callback))
    }

    override fun hasPermission(context: Context, permission: String): Boolean {
        if (DEBUG_MODE) LogUtils.i(tag, "hasPermission($permission) called")
        // Kept for callers of the old API: it shows a long toast pointing to
        // getPermissionGrantedStatus and returns false whatever the real permission state.
        ToastUtils.showLong(context, "hasPermission 本接口已废弃，请替换新接口 getPermissionGrantedStatus")
        return false
    }

    override fun checkCanRequestPermission(context: Context, permission: String): Boolean {
        // Always returns false after a long toast saying the method is no longer supported; no
        // permission is checked.
        ToastUtils.showLong(context, "checkCanRequestPermission 本接口已废弃")
        return false
    }

    override fun getPermissionGrantedStatus(activity: Activity, permission: String): Int {
        // The replacement for hasPermission; the status value comes entirely from SdkProject.
        return SdkProject.instance.getPermissionGrantedStatus(activity, permission)
    }

    override fun registerPermissionsCallback(callback: Permission2Callback) {
        SdkProject.instance.registerPermissionsCallback(convert(callback))
    }

    override fun registerRequestPermissions(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray,
        callback: PermissionCallback,
    ) {
        // Does nothing beyond a debug log; the arguments, callback included, are ignored.
        if (DEBUG_MODE) LogUtils.d(tag, "registerRequestPermissions  本接口已废弃，请直接移除.")
    }

    override fun requestPermissions(
        activity: Activity, requestCode: Int, requestRationale: String, vararg permissionNames: String?,
    ) {
        // Ignores the request and only shows a toast; the permissionJson overload below is the one
        // forwarded to SdkProject.
        ToastUtils.showLong(activity, "requestPermissions 本接口已废弃，请替换新的requestPermissions")
    }

    override fun requestPermissions(activity: Activity, permissionJson: String) {
        SdkProject.instance.requestPermissions(activity, permissionJson)
    }

    override fun openApplicationDetailsSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: scheme with this app's own package name makes the settings screen open on
        // this app's details page.
        intent.data = Uri.parse("package:${context.packageName}")
        context.startSafeActivity(intent)
    }

    override fun restoreNotify(activity: Activity) {
        SdkProject.instance.restoreNotify(activity)
    }

    /**
     * 生命周期同步方法
     */

    override fun onApplicationCreate(application: Application) {
        // SdkProject receives the Application before OmniBus.init runs.
        SdkProject.instance.onApplicationCreate(application)
        OmniBus.init()
    }

    override fun onApplicationAttachBaseContext(context: Context?) {
        SdkProject.instance.onApplicationAttachBaseContext(context)
    }

    override fun onApplicationTerminate() {
        SdkProject.instance.onApplicationTerminate()
    }

    override fun onApplicationLowMemory() {
        SdkProject.instance.onApplicationLowMemory()
    }

    override fun onApplicationTrimMemory() {
        SdkProject.instance.onApplicationTrimMemory()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // Registration comes before forwarding, so the subscriber methods below are already on the
        // bus when SdkProject handles this activity's onCreate.
        OmniBus.register(this)
        SdkProject.instance.onCreate(activity, savedInstanceState)
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        SdkProject.instance.onRestoreInstanceState(activity, savedInstanceState)
    }

    override fun onStart(activity: Activity) {
        SdkProject.instance.onStart(activity)
    }

    override fun onRestart(activity: Activity) {
        SdkProject.instance.onRestart(activity)
    }

    override fun onPause(activity: Activity) {
        SdkProject.instance.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        SdkProject.instance.onResume(activity)
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        SdkProject.instance.onSaveInstanceState(activity, outState)
    }

    override fun onStop(activity: Activity) {
        SdkProject.instance.onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        // This object is taken off the bus before SdkProject handles the destruction.
        OmniBus.unregister(this)
        SdkProject.instance.onDestroy(activity)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        SdkProject.instance.onConfigurationChanged(activity, newConfig)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        SdkProject.instance.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        SdkProject.instance.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return SdkProject.instance.onKeyDown(activity, keyCode, event)
    }

    override fun onBackPressed(activity: Activity) {
        SdkProject.instance.onBackPressed(activity)
    }

    /**
     * OmniBus 事件处理
     */

    @OmniSubscribe(eventType = "api_account_success")
    internal fun onAccountSuccess(type: AccountResult.Type) {
        // Receives api_account_success events from OmniBus; the type says which account operation
        // succeeded.
        if (DEBUG_MODE) LogUtils.i(tag, "onAccountSuccess posted($type)")
        // LOGIN and BIND map to their own notifier methods; LOGOUT first tells logoutCallback and
        // then accountNotifier; any other type is ignored.
        when (type) {
            AccountResult.Type.LOGIN -> accountNotifier?.onLoginSuccess()
            AccountResult.Type.BIND -> accountNotifier?.onBindSuccess()
            AccountResult.Type.LOGOUT -> {
                logoutCallback?.onSuccess()
                accountNotifier?.onLogoutSuccess()
            }
            else -> {
            }
        }
    }

    @OmniSubscribe(eventType = "api_account_failure")
    internal fun onAccountFailure(
        resultType: AccountResult.Type,
        sdkResult: Pair<Int, String>,
        channelResult: Pair<Int, String>,
    ) {
        // Compared with the cancelled code only for the debug log; a cancel still reaches
        // onFailure like any other failure.
        val isCanceled = sdkResult.first == OmniResponseCode.accountCancelled.first
        if (DEBUG_MODE) LogUtils.e(
            tag,
            "onAccountFailure posted($resultType) : [ $sdkResult , $channelResult, isCancelled = $isCanceled ]"
        )

        // Each type maps to the matching AccountNotifier.Type, and both the SDK and channel
        // code/message pairs pass through unchanged; other types are dropped.
        when (resultType) {
            AccountResult.Type.LOGIN -> accountNotifier?.onFailure(
                AccountNotifier.Type.LOGIN,
                sdkResult,
                channelResult
            )
            AccountResult.Type.BIND -> accountNotifier?.onFailure(AccountNotifier.Type.BIND, sdkResult, channelResult)
            AccountResult.Type.LOGOUT -> {
                logoutCallback?.onFailure(sdkResult)
                accountNotifier?.onFailure(AccountNotifier.Type.LOGOUT, sdkResult, channelResult)
            }
            else -> {
            }
        }
    }

    @OmniSubscribe(eventType = "api_kicked_out_success")
    internal fun onKickedOutSuccess(forceLogout: Boolean) {
        if (DEBUG_MODE) LogUtils.e(tag, "AccountEventType.ApiKickedOutSuccess posted : forceLogout = $forceLogout")
        // forceLogout is passed straight through to the game's notifier.
        accountNotifier?.onKickedOut(forceLogout)
    }

    @OmniSubscribe(eventType = "api_pay_success")
    internal fun onPaySuccess(payResult: PayResult) {
        if (DEBUG_MODE) LogUtils.i(tag, "onPaySuccess, payResult: $payResult")
        // trackPayResult reports with the success code and clears OrderPayManager's in-progress
        // product and order before the game is told; the order the game receives is converted from
        // payResult.order.
        trackPayResult(OmniResponseCode.paySuccess.first)
        payNotifier?.onSuccess(payResult.sdkCodeMsg, convert(payResult.order))
    }

    @OmniSubscribe(eventType = "api_pay_failure")
    internal fun onPayFailure(payResult: PayResult) {
        if (DEBUG_MODE) LogUtils.i(tag, "onPayFailure, payResult: $payResult")

        // True only for a non-null order whose orderId is non-null and non-empty; a null order or
        // an orderId of "" makes the comparison null == true or false, so hasOrder is false.
        val hasOrder = payResult.order?.orderId?.run { length > 0 } == true

        // With an order, reporting goes through trackPayResult, which depends on OrderPayManager's
        // in-progress product and order; a missing channel pair is replaced with
        // OmniResponseCode.unspecified.
        if (hasOrder) {
            // 有订单
            trackPayResult(
                OmniResponseCode.payFailed.first,
                payResult.sdkCodeMsg,
                payResult.channelCodeMsg ?: OmniResponseCode.unspecified
            )
        } else {
            // 无订单
            productToBeReported?.let {
                // Without an order id the product saved in pay is reported instead, and
                // payResult.order is passed as it is, possibly null or without an id; if pay never
                // ran, productToBeReported is null and nothing is reported.
                DataReportManager.InternalMonitor.onPayFail(
                    payResult.sdkCodeMsg,
                    payResult.channelCodeMsg ?: OmniResponseCode.unspecified,
                    it,
                    payResult.order
                )
            }
        }

        // The notifier gets the channel pair as received, possibly null, while both reports above
        // substitute the unspecified code.
        payNotifier?.onFailure(payResult.sdkCodeMsg, payResult.channelCodeMsg, convert(payResult.order))
    }

    @OmniSubscribe(eventType = "api_pay_cancel")
    internal fun onPayCancel(gameTradeNo: String) {
        if (DEBUG_MODE) LogUtils.i(tag, "onPayCancel")
        // The cancel code is reported through trackPayResult, which also clears the in-progress
        // state, before onCancel reaches the game with no details.
        trackPayResult(OmniResponseCode.payCancel.first)
        payNotifier?.onCancel()
    }

    /**
     * 上报支付结果
     */
    private fun trackPayResult(
        code: Int,
        errCodeMsg: Pair<Int, String>? = null,
        channelCodeMsg: Pair<Int, String>? = null,
    ) {
        if (DEBUG_MODE) LogUtils.i(tag, "trackPayResult(...) called")
        // Running on the manager makes productInPayProcess and orderInPayProcess below refer to
        // OrderPayManager.instance's own properties, which this method both reads and resets.
        OrderPayManager.instance.run {
            // The omniProduct and omniOrder labels name the two receivers so each report call gets
            // both the product and the order; a report is made only when both are non-null.
            productInPayProcess?.run omniProduct@{
                orderInPayProcess?.run omniOrder@{
                    // Only the success, cancel and failure codes report; any other code reports
                    // nothing. For a failure, missing pairs become OmniResponseCode.unspecified,
                    // so trackPayResult(payFailed.first) with no further arguments reports
                    // unspecified for both the SDK and the channel result.
                    when (code) {
                        OmniResponseCode.paySuccess.first ->
                            DataReportManager.InternalMonitor.onPaySuccess(this@omniProduct, this@omniOrder)
                        OmniResponseCode.payCancel.first ->
                            DataReportManager.InternalMonitor.onPayCancel(this@omniProduct, this@omniOrder)
                        OmniResponseCode.payFailed.first -> DataReportManager.InternalMonitor.onPayFail(
                            errCodeMsg ?: OmniResponseCode.unspecified,
                            channelCodeMsg ?: OmniResponseCode.unspecified,
                            this@omniProduct,
                            this@omniOrder
                        )
                        else -> {
                        }
                    }
                }
            }

            // Both are cleared whether or not a report was made, so a later result cannot report
            // this payment again through this method.
            productInPayProcess = null
            orderInPayProcess = null
        }
    }
}
