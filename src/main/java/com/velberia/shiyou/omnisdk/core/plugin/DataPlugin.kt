/*
 * Gives data-monitoring plugins a base where every shown method either has an empty body or
 * returns false, so a subclass only overrides the events it reports. The account, social, share
 * and payment actions are final no-ops, and both support queries are final and return false, so no
 * subclass can take those features on. The monitoring callbacks, application and activity
 * lifecycle hooks and channel tracking methods stay open with empty bodies. Nothing is stored
 * between calls, so these hooks may arrive in any order.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor
import com.velberia.shiyou.omnisdk.core.interfaces.IInternalDataMonitor

/**
 * 只处理数据监测逻辑
 */
abstract class DataPlugin : Plugin(), IDataMonitor, IInternalDataMonitor {
    /**
     * Final and empty: a data plugin cannot switch accounts, and because it is final no subclass
     * can add it; the same holds for each final action method down to payApi.
     */
    final override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
        // do nothing
    }

    final override fun logout(activity: Activity) {
        // do nothing
    }

    /**
     * The callback is never invoked, so a caller waiting on it through this plugin gets no result;
     * getFriendInfo, getSocialInfo and share behave the same.
     */
    final override fun invite(activity: Activity, json: String, callback: ResultCallback) {
        // do nothing
    }

    final override fun login(activity: Activity, loginParam: Map<String, String>) {
        // do nothing
    }

    final override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        // do nothing
    }

    final override fun getFriendInfo(activity: Activity, callback: ResultCallback) {
        // do nothing
    }

    final override fun getSocialInfo(activity: Activity, callback: ResultCallback) {
        // do nothing
    }

    final override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) {
        // do nothing
    }

    /**
     * Nothing is charged and nothing is reported back through this plugin, whatever the product or
     * order.
     */
    final override fun pay(activity: Activity, product: Product, order: Order) {
        // do nothing
    }

    final override fun payApi(context: Context) {
        //do nothing
    }

    /**
     * Final and false for any name, an empty one included, so a lookup through this method finds
     * no method supported on a data plugin.
     */
    final override fun isMethodSupported(methodName: String): Boolean {
        return false
    }

    /**
     * Also final and false for every functionName; kept apart from isMethodSupported but giving
     * the same answer.
     */
    final override fun isSupported(functionName: String): Boolean {
        return false
    }

    /**
     * From here the monitoring hooks are open but empty, so a subclass overrides only the events
     * it tracks and every other event is silently dropped.
     */
    override fun onAccountLoginStart() {
        // do nothing
    }

    override fun onAccountLoginSuccess(user: User) {
        // do nothing
    }

    /**
     * Both pairs are ignored here; an override receives the SDK result and the channel result
     * separately, each as an Int and a String.
     */
    override fun onAccountLoginFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        // do nothing
    }

    override fun onAccountLoginCancel() {
        // do nothing
    }

    override fun onAccountLogoutStart() {
        // do nothing
    }

    override fun onAccountLogoutSuccess() {
        // do nothing
    }

    override fun onAccountLogoutFail(
        sdkResult: Pair<Int, String>,
        channelResult: Pair<Int, String>
    ) {
        // do nothing
    }

    override fun onOpenAnnouncement() {
        // do nothing
    }

    override fun onCloseAnnouncement() {
        // do nothing
    }

    override fun onPayStart(product: Product) {
        // do nothing
    }

    override fun onPayCreateOrderSuccess(product: Product, order: Order) {
        // do nothing
    }

    override fun onPaySuccess(product: Product, order: Order) {
        // do nothing
    }

    /**
     * Unlike onPaySuccess and onPayCancel, order is nullable here, so an override must allow a
     * failure reported with no order.
     */
    override fun onPayFail(
        sdkResult: Pair<Int, String>,
        channelResult: Pair<Int, String>,
        product: Product,
        order: Order?
    ) {
        // do nothing
    }

    override fun onPayCancel(product: Product, order: Order) {
        // do nothing
    }

    override fun onGameLoadConfig() {
        // do nothing
    }

    override fun onGameLoadResource() {
        // do nothing
    }

    override fun onNewUserMission(roleInfo: RoleInfo) {
        // do nothing
    }

    /**
     * Same parameter list as onMissionSuccess; both carry isSuccess as an Int rather than a
     * Boolean.
     */
    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        score: Int,
        isSuccess: Int,
        customParams: String
    ) {
        // do nothing
    }

    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        score: Int,
        isSuccess: Int,
        customParams: String
    ) {
        // do nothing
    }

    /**
     * A failure carries failMissionType and failReasonCode where begin and success carry score and
     * isSuccess.
     */
    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        failMissionType: Int,
        failReasonCode: Int,
        customParams: String
    ) {
        // do nothing
    }

    /**
     * Nothing here checks pack or packNum; an override receives them and gameTradeNo exactly as
     * passed.
     */
    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo,
        pack: Int,
        virtualCurrencyType: String,
        packNum: Int,
        gameTradeNo: String
    ) {
        // do nothing
    }

    override fun onVirtualCurrencyReward(
        roleInfo: RoleInfo,
        amount: Int,
        virtualCurrencyType: String,
        remainAmount: Int,
        gainChannel: String,
        gainChannelType: String,
        gameTradeNo: String
    ) {
        // do nothing
    }

    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo,
        amountType: Int,
        virtualCurrencyType: String,
        amountCount: Int,
        itemName: String,
        itemCount: Int,
        itemType: String
    ) {
        // do nothing
    }

    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        // do nothing
    }

    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {
        // do nothing
    }

    override fun onEvent(
        roleInfo: RoleInfo,
        eventId: String,
        eventDesc: String,
        type: Int,
        eventBody: String
    ) {
        // do nothing
    }

    override fun onInitSuccess() {
        // do nothing
    }

    override fun onInitFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
        // do nothing
    }

    override fun onInitStart() {
        // do nothing
    }

    override fun onAccountRegisterStart() {
        // do nothing
    }

    override fun onAccountRegisterSuccess(accountId: String, type: String) {
        // do nothing
    }

    override fun onAccountRegisterFailed(result: Pair<Int, String>) {
        // do nothing
    }

    override fun onRealNameSuccess(accountId: String) {
        // do nothing
    }

    override fun onRealNameFailed(result: Pair<Int, String>) {
        // do nothing
    }

    /**
     * Application and activity lifecycle hooks start here; each is an open empty body, so a data
     * plugin that needs one lifecycle event overrides only that one.
     */
    override fun onApplicationCreate(application: Application) {
        // do nothing
    }

    override fun onApplicationTerminate() {
        // do nothing
    }

    override fun onApplicationLowMemory() {
        // do nothing
    }

    override fun onApplicationTrimMemory() {
        // do nothing
    }

    override fun onApplicationAttachBaseContext(context: Context?) {
        // do nothing
    }

    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        // do nothing
    }

    /**
     * Returns false for every key code and for a null event; an override that handles a key must
     * return its own value.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // do nothing
    }

    override fun onRestart(activity: Activity) {
        // do nothing
    }

    override fun onStart(activity: Activity) {
        // do nothing
    }

    override fun onResume(activity: Activity) {
        // do nothing
    }

    override fun onPause(activity: Activity) {
        // do nothing
    }

    override fun onStop(activity: Activity) {
        // do nothing
    }

    override fun onDestroy(activity: Activity) {
        // do nothing
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        // do nothing
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // do nothing
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        // do nothing
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        // do nothing
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        // do nothing
    }

    override fun onBackPressed(activity: Activity) {
        // do nothing
    }

    override fun dataConsumeEvent(roleInfo: RoleInfo, itemId: Int) {
        //no op
    }

    /**
     * data may be null here and in trackChannelPayEvent, while trackChannelCustomEvent requires a
     * non-null eventData, so overrides must handle both shapes.
     */
    override fun trackChannelLoginEvent(
        code: Int,
        eventName: String,
        data: Map<String, Any>?
    ) {
        //no op
    }

    override fun trackChannelPayEvent(code: Int, eventName: String, data: Map<String, Any>?) {
        //no op
    }

    override fun trackChannelCustomEvent(
        eventId: String,
        eventDesc: String,
        code: Int,
        eventData: Map<String, Any>,
    ) {
        //no op
    }

    /**
     * Neither key nor value is kept, so attributes added on this base are lost unless a subclass
     * overrides it.
     */
    override fun addCommonAttribute(key: String, value: String) {
        //no op
    }
}
