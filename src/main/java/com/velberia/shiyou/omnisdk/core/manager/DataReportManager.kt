/*
 * Fans out analytics events and host lifecycle callbacks to the data plugins that PluginManager
 * reports, so callers talk to one object instead of to each plugin. ExternalMonitor carries
 * IDataMonitor events and InternalMonitor carries IInternalDataMonitor events such as init,
 * account, real-name and payment steps. Both monitors, and most lifecycle overrides on
 * DataReportManager itself, look up the plugin list on every call and pass the same arguments to
 * each entry in list order; a null list turns the call into a no-op. Only
 * trackChannelCustomEventWithDataPlugins narrows the targets, picking DataPlugin instances by
 * registered name through filterPlugins. No state is kept here, so each call sees whatever
 * PluginManager holds at that moment.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.interfaces.IDataMonitor
import com.velberia.shiyou.omnisdk.core.interfaces.IInternalDataMonitor
import com.velberia.shiyou.omnisdk.core.plugin.DataPlugin
import com.velberia.shiyou.omnisdk.core.plugin.IPlugin
import com.velberia.shiyou.omnisdk.core.plugin.Plugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager

/**
 * The object is itself an IPlugin, so it can receive the host's activity and application callbacks
 * and relay them to the data plugins. The suppressions silence warnings for parameters that some
 * overrides leave unused and for long function names.
 */
@Suppress("UNUSED_PARAMETER", "FunctionNameMax32")
object DataReportManager : IPlugin {

    /**
     * Picks the registered plugins of type [T]: the include list wins when it is not empty,
     * otherwise all plugins except the excluded ones, otherwise none.
     */
    private inline fun <reified T : Plugin> filterPlugins(
        includePluginNames: Set<String>?,
        excludePluginNames: Set<String>?,
    ): Set<T> {
        // getAllPlugin() returns a map keyed by String name, and filterValues keeps only entries
        // whose plugin is a T. That is why the cast at the end cannot fail, and why names of
        // plugins of other kinds never match.
        val plugins = PluginManager.instance.getAllPlugin().filterValues { it is T }
        // Both lists null or empty selects nothing rather than everything. A caller who wants
        // every T must pass a non-empty exclude set, for example one holding a name that is not
        // registered, which subtracts nothing.
        val names = when {
            // intersect keeps the order of the registered keys and drops requested names that are
            // unregistered or not a T. For example, registered {thinking, other} with include
            // {thinking, missing} gives {thinking}.
            !includePluginNames.isNullOrEmpty() -> plugins.keys.intersect(includePluginNames)
            // Reached only when the include list is null or empty, so a non-empty include list
            // makes the exclude list ignored entirely. With registered {thinking, other} and
            // exclude {other}, the result is {thinking}.
            !excludePluginNames.isNullOrEmpty() -> plugins.keys.subtract(excludePluginNames)
            else -> emptySet()
        }
        // mapTo into a LinkedHashSet keeps the chosen order and collapses duplicates if one plugin
        // instance is registered under two names.
        return names.mapTo(LinkedHashSet()) { plugins[it] as T }
    }

    /**
     * This is a getter, not a stored value. Each lifecycle callback asks PluginManager again, so
     * plugins registered later are included, and a null result means there is nothing to notify.
     */
    private val dataPluginList: List<IPlugin>?
        get() = PluginManager.instance.getDataPlugins()

    /**
     * Relays each IDataMonitor event unchanged to every data plugin, logging the method name first
     * when DEBUG_MODE is on. Nothing is filtered, buffered or returned. There is no catch, so a
     * monitor that throws ends the loop and the exception reaches the caller.
     */
    object ExternalMonitor : IDataMonitor {
        // Appended after the OmniSDK=> prefix to form the log tag for each debug line in this
        // object.
        private const val tag = "DataReportManager(ExternalMonitor)# "

        // Same lookup as dataPluginList, but declared as a list of IDataMonitor so the event
        // methods can be called on each entry. It is re-read on every call, and null skips the
        // forwarding.
        private val externalDataMonitors: List<IDataMonitor>?
            get() = PluginManager.instance.getDataPlugins()

        // Each monitor receives the same key and value. Whether a repeated key replaces an earlier
        // one is left to the monitors.
        override fun addCommonAttribute(key: String, value: String) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "addCommonAttribute(...) called")
            externalDataMonitors?.forEach { it.addCommonAttribute(key, value) }
        }

        override fun onRoleLevelUp(roleInfo: RoleInfo) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onRoleLevelUp(...) called")
            externalDataMonitors?.forEach { it.onRoleLevelUp(roleInfo) }
        }

        override fun onOpenAnnouncement() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onOpenAnnouncement(...) called")
            externalDataMonitors?.forEach { it.onOpenAnnouncement() }
        }

        override fun onCloseAnnouncement() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onCloseAnnouncement(...) called")
            externalDataMonitors?.forEach { it.onCloseAnnouncement() }
        }

        // All six arguments pass through in the same order. missionType and missionStatus are raw
        // Ints with no range check here, and the same holds for the fail and success variants
        // below.
        override fun onMissionBegin(
            roleInfo: RoleInfo,
            missionId: String,
            missionName: String,
            missionType: Int,
            missionStatus: Int,
            customParams: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onMissionBegin(...) called")
            externalDataMonitors?.forEach {
                it.onMissionBegin(
                    roleInfo,
                    missionId,
                    missionName,
                    missionType,
                    missionStatus,
                    customParams
                )
            }
        }

        override fun onMissionFail(
            roleInfo: RoleInfo,
            missionId: String,
            missionName: String,
            missionType: Int,
            missionStatus: Int,
            customParams: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onMissionFail(...) called")
            externalDataMonitors?.forEach {
                it.onMissionFail(
                    roleInfo,
                    missionId,
                    missionName,
                    missionType,
                    missionStatus,
                    customParams
                )
            }
        }

        override fun onMissionSuccess(
            roleInfo: RoleInfo,
            missionId: String,
            missionName: String,
            missionType: Int,
            missionStatus: Int,
            customParams: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onMissionSuccess(...) called")
            externalDataMonitors?.forEach {
                it.onMissionSuccess(
                    roleInfo,
                    missionId,
                    missionName,
                    missionType,
                    missionStatus,
                    customParams
                )
            }
        }

        override fun onCreateRole(roleInfo: RoleInfo) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onCreateRole(...) called")
            externalDataMonitors?.forEach { it.onCreateRole(roleInfo) }
        }

        override fun onEnterGame(roleInfo: RoleInfo) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onEnterGame(...) called")
            externalDataMonitors?.forEach { it.onEnterGame(roleInfo) }
        }

        override fun onGameLoadConfig() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onGameLoadConfig(...) called")
            externalDataMonitors?.forEach { it.onGameLoadConfig() }
        }

        override fun onGameLoadResource() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onGameLoadResource(...) called")
            externalDataMonitors?.forEach { it.onGameLoadResource() }
        }

        // currencyAmount and price are forwarded as plain Ints with no unit conversion or
        // validation in this layer.
        override fun onVirtualCurrencyPurchase(
            roleInfo: RoleInfo,
            currencyAmount: Int,
            virtualCurrencyType: String,
            price: Int,
            gameTradeNo: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onVirtualCurrencyPurchase(...) called")
            externalDataMonitors?.forEach {
                it.onVirtualCurrencyPurchase(
                    roleInfo,
                    currencyAmount,
                    virtualCurrencyType,
                    price,
                    gameTradeNo
                )
            }
        }

        // The seven arguments keep their positions. Any monitor that reorders them in its own
        // signature must match this call exactly, since several share the String and Int types.
        override fun onVirtualCurrencyConsume(
            roleInfo: RoleInfo,
            currencyAmount: Int,
            virtualCurrencyType: String,
            itemId: Int,
            itemName: String,
            itemCount: Int,
            itemType: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onVirtualCurrencyConsume(...) called")
            externalDataMonitors?.forEach {
                it.onVirtualCurrencyConsume(
                    roleInfo,
                    currencyAmount,
                    virtualCurrencyType,
                    itemId,
                    itemName,
                    itemCount,
                    itemType
                )
            }
        }

        // amount and currencyAmount are separate Ints passed side by side. Nothing here relates or
        // checks them.
        override fun onVirtualCurrencyReward(
            roleInfo: RoleInfo,
            currencyAmount: Int,
            virtualCurrencyType: String,
            amount: Int,
            gainChannel: String,
            gainChannelType: String,
            gameTradeNo: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onVirtualCurrencyReward(...) called")
            externalDataMonitors?.forEach {
                it.onVirtualCurrencyReward(
                    roleInfo,
                    currencyAmount,
                    virtualCurrencyType,
                    amount,
                    gainChannel,
                    gainChannelType,
                    gameTradeNo
                )
            }
        }

        // The same PayInfo instance is handed to each monitor in turn, so a change made by one
        // monitor is visible to the next.
        override fun onPayFinish(payInfo: PayInfo) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayFinish(...) called")
            externalDataMonitors?.forEach { it.onPayFinish(payInfo) }
        }

        override fun dataConsumeEvent(roleInfo: RoleInfo, amount: Int) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "dataConsumeEvent(...) called")
            externalDataMonitors?.forEach { it.dataConsumeEvent(roleInfo, amount) }
        }

        override fun onPrivateFunCodeUse(
            roleInfo: RoleInfo,
            funCode: String,
            funCodeDesc: String,
            funCodeType: String,
            funCodeBatchId: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPrivateFunCodeUse(...) called")
            externalDataMonitors?.forEach {
                it.onPrivateFunCodeUse(
                    roleInfo,
                    funCode,
                    funCodeDesc,
                    funCodeType,
                    funCodeBatchId
                )
            }
        }

        override fun onPublicFunCodeUse(
            roleInfo: RoleInfo,
            funCode: String,
            funCodeDesc: String,
            funCodeType: String,
            funCodeBatchId: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPublicFunCodeUse(...) called")
            externalDataMonitors?.forEach {
                it.onPublicFunCodeUse(
                    roleInfo,
                    funCode,
                    funCodeDesc,
                    funCodeType,
                    funCodeBatchId
                )
            }
        }

        // eventBody is passed as an opaque String. Any parsing of it happens inside the monitors,
        // not here.
        override fun onEvent(
            roleInfo: RoleInfo,
            eventId: String,
            eventDesc: String,
            eventType: Int,
            eventBody: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onEvent(...) called")
            externalDataMonitors?.forEach { it.onEvent(roleInfo, eventId, eventDesc, eventType, eventBody) }
        }

        override fun onNewUserMission(roleInfo: RoleInfo) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onNewUserMission(...) called")
            externalDataMonitors?.forEach { it.onNewUserMission(roleInfo) }
        }
    }

    /**
     * Mirrors ExternalMonitor for IInternalDataMonitor events, with the same debug logging and
     * null-list behaviour. It adds one method that targets chosen DataPlugin instances by name
     * instead of the whole list.
     */
    object InternalMonitor : IInternalDataMonitor {
        /**
         * Separate tag so debug lines show which monitor forwarded the event.
         */
        private const val tag = "DataReportManager(InternalMonitor)# "

        /**
         * Declared as a list of IInternalDataMonitor so these events can be forwarded. It is
         * re-read from PluginManager on each call.
         */
        private val internalDataMonitors: List<IInternalDataMonitor>?
            get() = PluginManager.instance.getDataPlugins()

        override fun onPayStart(product: Product) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayStart(...) called")
            internalDataMonitors?.forEach { it.onPayStart(product) }
        }

        /**
         * Both the product and the created order are forwarded together, so monitors can link the
         * two without keeping their own state.
         */
        override fun onPayCreateOrderSuccess(
            product: Product,
            order: Order,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayCreateOrderSuccess(...) called")
            internalDataMonitors?.forEach { it.onPayCreateOrderSuccess(product, order) }
        }

        /**
         * SDK and channel results arrive as separate code-and-message pairs. order is nullable, so
         * monitors must cope with a failure that carries no Order.
         */
        override fun onPayFail(
            sdkResult: Pair<Int, String>,
            channelResult: Pair<Int, String>,
            product: Product,
            order: Order?,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayFail(...) called")
            internalDataMonitors?.forEach { it.onPayFail(sdkResult, channelResult, product, order) }
        }

        override fun onPaySuccess(product: Product, order: Order) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPaySuccess() called")
            internalDataMonitors?.forEach { it.onPaySuccess(product, order) }
        }

        override fun onPayCancel(product: Product, order: Order) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onPayCancel() called")
            internalDataMonitors?.forEach { it.onPayCancel(product, order) }
        }

        /**
         * Goes to the full data plugin list. Compare trackChannelCustomEventWithDataPlugins below,
         * which picks its targets by name.
         */
        override fun trackChannelCustomEvent(
            eventId: String,
            eventDesc: String,
            eventType: Int,
            eventData: Map<String, Any>,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "trackChannelCustomEvent(...) called")
            internalDataMonitors?.forEach { it.trackChannelCustomEvent(eventId, eventDesc, eventType, eventData) }
        }

        /**
         * @param includePluginNames 该方法指定项优先，为空时使用排除列表
         */
        fun trackChannelCustomEventWithDataPlugins(
            eventId: String,
            eventDesc: String,
            eventType: Int,
            eventData: Map<String, Any>,
            includePluginNames: Set<String>? = setOf("thinking"),
            excludePluginNames: Set<String>? = null,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "trackChannelCustomEventWithDataPlugins(...) called")

            // Unlike the other methods, this one ignores internalDataMonitors and asks
            // filterPlugins for DataPlugin instances. With the defaults, only a plugin registered
            // under the name thinking receives the event. An empty include set with a null exclude
            // set reaches no plugin at all.
            filterPlugins<DataPlugin>(
                includePluginNames = includePluginNames,
                excludePluginNames = excludePluginNames
            ).forEach {
                // Logs the concrete class of each chosen plugin, so debug output shows which
                // plugins the name filter matched.
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "${it.javaClass.name}.trackChannelCustomEvent(...) called")

                // Calls DataPlugin's own trackChannelCustomEvent directly, so the event does not
                // pass through InternalMonitor's list-wide version.
                it.trackChannelCustomEvent(eventId, eventDesc, eventType, eventData)
            }
        }

        override fun trackChannelLoginEvent(code: Int, eventName: String, map: Map<String, Any>?) {
            // Unlike most methods here, the debug line includes code and eventName. map may be
            // null and is passed on as it is.
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "trackChannelLoginEvent(...) called: [ $code , $eventName ]")
            internalDataMonitors?.forEach { it.trackChannelLoginEvent(code, eventName, map) }
        }

        /**
         * Same shape as the login variant: code, name and an optional map, with the map not copied
         * or checked.
         */
        override fun trackChannelPayEvent(code: Int, eventName: String, map: Map<String, Any>?) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "trackChannelPayEvent(...) called: [ $code , $eventName ]")
            internalDataMonitors?.forEach { it.trackChannelPayEvent(code, eventName, map) }
        }

        override fun onRealNameSuccess(accountId: String) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onRealNameSuccess(...) called")
            internalDataMonitors?.forEach { it.onRealNameSuccess(accountId) }
        }

        /**
         * The result arrives as a single Pair here, unlike init, login, logout and pay failures,
         * which carry separate SDK and channel pairs.
         */
        override fun onRealNameFailed(result: Pair<Int, String>) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onRealNameFailed(...) called")
            internalDataMonitors?.forEach { it.onRealNameFailed(result) }
        }

        override fun onInitStart() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onInitStart() called")
            internalDataMonitors?.forEach { it.onInitStart() }
        }

        override fun onInitSuccess() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onInitSuccess() called")
            internalDataMonitors?.forEach { it.onInitSuccess() }
        }

        /**
         * Both pairs are forwarded untouched. Which code means what is decided by the monitors,
         * not here.
         */
        override fun onInitFail(sdkResult: Pair<Int, String>, channelResult: Pair<Int, String>) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onInitFail(...) called")
            internalDataMonitors?.forEach { it.onInitFail(sdkResult, channelResult) }
        }

        override fun onAccountLoginStart() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLoginStart() called")
            internalDataMonitors?.forEach { it.onAccountLoginStart() }
        }

        /**
         * The User instance is shared by all monitors in the loop.
         */
        override fun onAccountLoginSuccess(user: User) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLoginSuccess(...) called")
            internalDataMonitors?.forEach { it.onAccountLoginSuccess(user) }
        }

        override fun onAccountLoginCancel() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLoginCancel(...) called")
            internalDataMonitors?.forEach { it.onAccountLoginCancel() }
        }

        override fun onAccountLoginFail(
            sdkResult: Pair<Int, String>,
            channelResult: Pair<Int, String>,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLoginFail(...) called")
            internalDataMonitors?.forEach { it.onAccountLoginFail(sdkResult, channelResult) }
        }

        override fun onAccountLogoutStart() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLogoutStart(...) called")
            internalDataMonitors?.forEach { it.onAccountLogoutStart() }
        }

        override fun onAccountLogoutSuccess() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLogoutSuccess(...) called")
            internalDataMonitors?.forEach { it.onAccountLogoutSuccess() }
        }

        override fun onAccountLogoutFail(
            sdkResult: Pair<Int, String>,
            channelResult: Pair<Int, String>,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountLogoutFail(...) called")
            internalDataMonitors?.forEach { it.onAccountLogoutFail(sdkResult, channelResult) }
        }

        override fun onAccountRegisterStart() {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountRegisterStart() called")
            internalDataMonitors?.forEach { it.onAccountRegisterStart() }
        }

        /**
         * accountId and type pass through as given; nothing here checks them for emptiness.
         */
        override fun onAccountRegisterSuccess(
            accountId: String,
            type: String,
        ) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountRegisterSuccess(...) called")
            internalDataMonitors?.forEach { it.onAccountRegisterSuccess(accountId, type) }
        }

        override fun onAccountRegisterFailed(result: Pair<Int, String>) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onAccountRegisterFailed(...) called")
            internalDataMonitors?.forEach { it.onAccountRegisterFailed(result) }
        }
    }

    /**
     * Each lifecycle override from here on forwards the host's callback to dataPluginList. The
     * list is read once at the start of each call, and plugins are called in list order.
     */
    override fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
    ) {
        // requestCode and resultCode are not filtered, so every data plugin sees every result,
        // including ones for requests it did not start.
        dataPluginList?.forEach { plugin ->
            plugin.onActivityResult(activity, requestCode, resultCode, intent)
        }
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // The permissions and grantResults arrays are the same objects for each plugin, so a
        // plugin that writes into them changes what later plugins see.
        dataPluginList?.forEach { plugin ->
            plugin.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        }
    }

    /**
     * intent may be null and is forwarded unchanged.
     */
    override fun onNewIntent(activity: Activity, intent: Intent?) {
        dataPluginList?.forEach { plugin ->
            plugin.onNewIntent(activity, intent)
        }
    }

    /**
     * savedInstanceState is non-null in this signature, unlike the nullable one in onCreate.
     */
    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        dataPluginList?.forEach { plugin ->
            plugin.onRestoreInstanceState(activity, savedInstanceState)
        }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        dataPluginList?.forEach { plugin ->
            plugin.onConfigurationChanged(activity, newConfig)
        }
    }

    /**
     * Every plugin writes into the same outState Bundle, so keys chosen by different plugins share
     * one namespace.
     */
    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        dataPluginList?.forEach { plugin ->
            plugin.onSaveInstanceState(activity, outState)
        }
    }

    /**
     * Each plugin is told of the back press. The call returns nothing, so no plugin can signal
     * here that it consumed the event.
     */
    override fun onBackPressed(activity: Activity) {
        dataPluginList?.forEach { plugin ->
            plugin.onBackPressed(activity)
        }
    }

    override fun onPause(activity: Activity) {
        dataPluginList?.forEach { plugin ->
            plugin.onPause(activity)
        }
    }

    override fun onRestart(activity: Activity) {
        dataPluginList?.forEach { plugin ->
            plugin.onRestart(activity)
        }
    }

    override fun onResume(activity: Activity) {
        dataPluginList?.forEach { plugin ->
            plugin.onResume(activity)
        }
    }

    /**
     * Android passes a null savedInstanceState on a fresh start, and it is forwarded as is.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        dataPluginList?.forEach { plugin ->
            plugin.onCreate(activity, savedInstanceState)
        }
    }

    /**
     * Forwarded at application start, before any activity callback, to each plugin present in the
     * list at that moment.
     */
    override fun onApplicationCreate(application: Application) {
        dataPluginList?.forEach { plugin ->
            plugin.onApplicationCreate(application)
        }
    }

    override fun onDestroy(activity: Activity) {
        dataPluginList?.forEach { plugin ->
            plugin.onDestroy(activity)
        }
    }

    /**
     * Returns false without asking any data plugin, so key events are never delivered to them from
     * here.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onStart(activity: Activity) {
        dataPluginList?.forEach { plugin ->
            plugin.onStart(activity)
        }
    }

    override fun onStop(activity: Activity) {
        dataPluginList?.forEach { plugin ->
            plugin.onStop(activity)
        }
    }

    /**
     * Takes no arguments; each plugin is notified in list order.
     */
    override fun onApplicationTrimMemory() {
        dataPluginList?.forEach { plugin ->
            plugin.onApplicationTrimMemory()
        }
    }

    /**
     * context is nullable in this signature and is forwarded without a check.
     */
    override fun onApplicationAttachBaseContext(context: Context?) {
        dataPluginList?.forEach { plugin ->
            plugin.onApplicationAttachBaseContext(context)
        }
    }

    override fun onApplicationLowMemory() {
        dataPluginList?.forEach { plugin ->
            plugin.onApplicationLowMemory()
        }
    }

    /**
     * Like the other application callbacks, this depends on PluginManager still returning the list
     * when it runs; a null list skips it.
     */
    override fun onApplicationTerminate() {
        dataPluginList?.forEach { plugin ->
            plugin.onApplicationTerminate()
        }
    }


}
