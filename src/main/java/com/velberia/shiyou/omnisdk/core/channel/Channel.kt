/*
 * Provides an abstract IChannel base whose defaults let a concrete channel override only the
 * features it backs. Three methods act on their own: onCreate posts an init-success event on
 * OmniBus, onExit calls the ExitCallback with false, and logout posts an account-success event of
 * type LOGOUT. Queries answer in the negative, with false for method support, ad readiness and
 * onKeyDown, an empty permission array and an empty pay-extension string. Every other method, the
 * lifecycle hooks included, has an empty body, so callbacks handed to share, the ad load and show
 * methods and showScoreDialog are never called unless a subclass overrides them.
 */
package com.velberia.shiyou.omnisdk.core.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup

import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountChannelSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postInitSuccess
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareParam

/**
 * 通用渠道实现，实现渠道接口，定义接口默认值。
 */
abstract class Channel : IChannel {

    // ---------- 通用 ----------

    /**
     * 是否支持该方法。
     *
     * @param methodName 需要检查的方法
     */
    override fun isMethodSupported(methodName: String): Boolean =
        false

    /**
     * An empty array means the base channel asks for no permissions; a channel that needs any must
     * override this and list them.
     */
    override fun permissions(): Array<String> =
        emptyArray()

    /**
     * 添加通用上报属性。
     *
     * @param key 上报属性名
     * @param value 上报属性值
     */
    override fun addCommonAttribute(key: String, value: String) {

    }

    // ---------- 初始化 ----------

    /**
     * 初始化接口，默认直接发送初始化成功事件。
     */
    override fun onCreate(activity: Activity, bundle: Bundle?) {
        // No channel setup happens here, so success is posted at once; an override that skips
        // super must post init success itself for it to reach the bus.
        OmniBus.postInitSuccess()
    }

    // ---------- 退出 ----------

    /**
     * 退出游戏，默认回调`onExit(false)`。
     */
    override fun onExit(activity: Activity, callback: ExitCallback) {
        // The false argument goes straight to the caller's ExitCallback with no dialog or channel
        // check, so its meaning is whatever that callback gives it.
        callback.onExit(false)
    }

    // ---------- 账号 ----------

    /**
     * 登录游戏。
     */
    override fun login(activity: Activity, loginParam: Map<String, String>) {

    }

    /**
     * 绑定账号。
     */
    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {

    }

    /**
     * 登出游戏，默认直接发送登出成功事件。
     */
    override fun logout(activity: Activity) {
        // Logout succeeds unconditionally here: the LOGOUT result is posted without touching any
        // channel session, and no failure is ever posted.
        OmniBus.postAccountChannelSuccess(AccountResult.Type.LOGOUT)
    }

    /**
     * 切换账号。
     */
    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {

    }

    // ---------- 支付 ----------

    /**
     * 发起支付。
     *
     * @param product 商品信息
     * @param order 订单信息
     */
    override fun pay(activity: Activity, product: Product, order: Order) {

    }

    /**
     * 支付完成回调。
     */
    override fun onPayFinish(payInfo: PayInfo) {}

    /**
     * 获取渠道支付扩展信息。
     */
    override fun getChannelPayExtInfo(product: Product): String = ""

    // ---------- 分享 ----------

    /**
     * 分享。
     */
    override fun share(activity: Activity, param: ShareParam, callback: ResponseCallback) {

    }

    // ---------- 统计&CP ----------

    /**
     * 创角报告。
     */
    override fun onCreateRole(roleInfo: RoleInfo) {

    }

    /**
     * 进入游戏报告。
     */
    override fun onEnterGame(roleInfo: RoleInfo) {

    }

    /**
     * 升级报告。
     */
    override fun onRoleLevelUp(roleInfo: RoleInfo) {

    }

    /**
     * 虚拟币消耗报告。
     *
     * @param virtualCurrencyType 虚拟币类型。
     * @param itemName 购买物品、服务的名称。
     * @param itemType 购买物品、服务的类型。
     */
    override fun onVirtualCurrencyConsume(
        roleInfo: RoleInfo,
        number: Int,
        virtualCurrencyType: String,
        otherNumber: Int,
        itemName: String,
        thirdNumber: Int,
        itemType: String
    ) {

    }

    /**
     * 虚拟币获取报告。
     *
     * @param virtualCurrencyType 虚拟币类型。
     * @param gameTradeNo 游戏订单号。
     */
    override fun onVirtualCurrencyPurchase(
        roleInfo: RoleInfo,
        number: Int,
        virtualCurrencyType: String,
        otherNumber: Int,
        gameTradeNo: String
    ) {

    }

    /**
     * 虚拟币赠送报告。
     *
     * @param virtualCurrencyType 虚拟币类型。
     * @param gainChannel 获得渠道。
     * @param gainChannelType 获得渠道类型。
     * @param gameTradeNo 游戏订单号。
     */
    override fun onVirtualCurrencyReward(
        roleInfo: RoleInfo,
        number: Int,
        virtualCurrencyType: String,
        otherNumber: Int,
        gainChannel: String,
        gainChannelType: String,
        gameTradeNo: String
    ) {

    }

    /**
     * 任务开始报告。
     *
     * @param missionId 任务ID。
     * @param missionName 任务名称。
     * @param customParams 游戏侧自定义的字段。
     */
    override fun onMissionBegin(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        number: Int,
        otherNumber: Int,
        customParams: String
    ) {

    }

    /**
     * 任务完成报告。
     *
     * @param missionId 任务ID。
     * @param missionName 任务名称。
     * @param customParams 游戏侧自定义的字段。
     */
    override fun onMissionSuccess(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        number: Int,
        otherNumber: Int,
        customParams: String
    ) {

    }

    /**
     * 任务失败报告。
     *
     * @param missionId 任务ID。
     * @param missionName 任务名称。
     * @param customParams 游戏侧自定义的字段。
     */
    override fun onMissionFail(
        roleInfo: RoleInfo,
        missionId: String,
        missionName: String,
        number: Int,
        otherNumber: Int,
        customParams: String
    ) {

    }

    /**
     * 新手任务完成报告。
     */
    override fun onNewUserMission(roleInfo: RoleInfo) {

    }

    /**
     * 自有激活码使用情况上报。
     *
     * @param funCode 自有激活码
     * @param funCodeDesc 自有激活码描述
     * @param funCodeType 激活码类型
     * @param funCodeBatchId 批量生成的激活码batchId。
     */
    override fun onPrivateFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {

    }

    /**
     * 公共激活码使用情况上报。
     *
     * @param funCode 公共激活码
     * @param funCodeDesc 公共激活码描述
     * @param funCodeType 激活码类型
     * @param funCodeBatchId 批量生成的激活码batchId。
     */
    override fun onPublicFunCodeUse(
        roleInfo: RoleInfo,
        funCode: String,
        funCodeDesc: String,
        funCodeType: String,
        funCodeBatchId: String
    ) {

    }

    /**
     * 游戏资源报告。
     */
    override fun onGameLoadResource() {

    }

    /**
     * 游戏配置报告。
     */
    override fun onGameLoadConfig() {

    }

    /**
     * Announcement open and close hooks have no default behavior and take no arguments, so an
     * override gets no context about which announcement is involved.
     */
    override fun onOpenAnnouncement() {

    }

    /**
     * Paired with onOpenAnnouncement; both are no-ops, so calling them in any order or more than
     * once has no effect here.
     */
    override fun onCloseAnnouncement() {

    }

    /**
     * 事件上报。
     *
     * @param eventId 事件唯一ID。
     * @param eventDesc 事件描述。
     * @param eventBody 事件主体。
     */
    override fun onEvent(
        roleInfo: RoleInfo,
        eventId: String,
        eventDesc: String,
        eventType: Int,
        eventBody: String
    ) {

    }

    // ---------- 广告 ----------

    /**
     * 是否有合适的插屏广告。
     */
    override fun isInterstitialReady(vararg objects: Any): Boolean = false

    /**
     * 是否有合适的激励视频广告。
     */
    override fun isRewardReady(vararg objects: Any): Boolean = false
    /**
     * 是否有合适的Banner广告。
     */
    override fun isBannerReady(vararg objects: Any): Boolean = false

    /**
     * 加载插屏广告。
     */
    override fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback) {

    }

    /**
     * 展示插屏广告。
     */
    override fun showInterstitial(context: Context, adId: String, callback: AdShowCallback) {

    }

    /**
     * 加载激励视频广告。
     */
    override fun loadReward(context: Context, adId: String, callback: AdLoadCallback) {

    }

    /**
     * 展示激励视频广告。
     */
    override fun showReward(context: Context, adId: String, callback: AdShowCallback) {

    }

    /**
     * 加载Banner广告。
     */
    override fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback) {

    }

    /**
     * 展示Banner广告。
     */
    override fun showBanner(
        activity: Activity,
        adId: String,
        bannerHeight: Int,
        container: ViewGroup?,
        callback: AdShowCallback
    ) {

    }

    /**
     * 隐藏Banner广告。
     */
    override fun hideBanner(activity: Activity, adId: String) {

    }

    // ---------- 生命周期 ----------

    override fun onStart(activity: Activity) {

    }

    /**
     * onRestart, like the other lifecycle forwards in this block, is empty so a channel hooks only
     * the Activity callbacks it needs.
     */
    override fun onRestart(activity: Activity) {

    }

    /**
     * Resume and pause do nothing by default; a channel that pauses its own work should override
     * both so the pair stays balanced.
     */
    override fun onResume(activity: Activity) {

    }

    override fun onPause(activity: Activity) {

    }

    /**
     * onStop and onDestroy take the same Activity as the other hooks, and the base class keeps no
     * reference to it because it has no fields.
     */
    override fun onStop(activity: Activity) {

    }

    /**
     * The teardown default is empty; anything a subclass creates in its onCreate override must be
     * released in its own onDestroy override.
     */
    override fun onDestroy(activity: Activity) {

    }

    /**
     * Application-level hooks receive the Application or a Context rather than an Activity and
     * have no default behavior.
     */
    override fun onApplicationCreate(application: Application) {

    }

    /**
     * The context is nullable here, so an override must null-check it before use.
     */
    override fun onApplicationAttachBaseContext(context: Context?) {

    }

    /**
     * The intent may be null; the base ignores it entirely.
     */
    override fun onNewIntent(activity: Activity, intent: Intent?) {

    }

    /**
     * The trim-memory default does nothing and receives no level argument, so an override cannot
     * tell how severe the pressure is.
     */
    override fun onApplicationTrimMemory() {

    }

    /**
     * Unlike the nullable bundle in onCreate, savedInstanceState is non-null in this signature.
     */
    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {

    }

    /**
     * outState is the Bundle a channel writes into; the default writes nothing, so no
     * channel-specific state is saved.
     */
    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {

    }

    /**
     * Back press has no default action and returns nothing, so unlike onKeyDown it cannot report
     * whether it consumed the event.
     */
    override fun onBackPressed(activity: Activity) {

    }

    /**
     * Returning false reports the key as not handled by the channel.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean = false

    /**
     * Per the Android contract, grantResults holds one entry per element of permissions in the
     * same order; the default ignores both.
     */
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

    }

    /**
     * data may be null, as Android delivers for results without an Intent; a channel matching on
     * requestCode should check it.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * The low-memory default releases nothing, since the base class holds no caches or fields.
     */
    override fun onApplicationLowMemory() {

    }

    /**
     * Android does not call Application.onTerminate on production devices, so an override here
     * should not be the only cleanup path.
     */
    override fun onApplicationTerminate() {

    }

    /**
     * payApi takes only a Context, with no product or callback, and its default body is empty.
     */
    override fun payApi(context: Context) {

    }

    /**
     * The consumed number is ignored by default, with no check for zero or negative values.
     */
    override fun dataConsumeEvent(roleInfo: RoleInfo, number: Int) {

    }

    /**
     * Opening a user center is a no-op here, and no callback reports whether anything was shown.
     */
    override fun openUserCenter(context: Context) {

    }

    /**
     * The ResponseCallback is never invoked by this default, so neither onSuccess nor onFailure
     * fires unless a subclass overrides this.
     */
    override fun showScoreDialog(context: Context, callback: ResponseCallback) {

    }
}
