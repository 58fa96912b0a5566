/*
 * Routes every call the game makes to the loaded general plugins, the DataReportManager monitors
 * and the current channel from ChannelManager. Lifecycle callbacks go to the plugins first, then
 * DataReportManager, then the channel, so the channel always sees each event last. Account,
 * payment and sharing calls go to their managers. Ad calls go only to the channel. Named calls
 * without a typed route are dispatched by reflection through invokeMethod. Init and permission
 * results arrive as bus events once the object has registered with OmniBus in onCreate; they reach
 * the single InitNotifier and PermissionCallback slots, and onDestroy unregisters. Most methods
 * catch exceptions and only print them in DEBUG_MODE, so the caller never sees those failures.
 */
package com.velberia.shiyou.omnisdk.project

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.blankj.utilcode.util.ReflectUtils
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.DialogUIUtils
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.getPermissionResultJson
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.InitParams
import com.velberia.shiyou.omnisdk.core.entity.PayInfo
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.RoleInfo
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.core.getCpsOriginal
import com.velberia.shiyou.omnisdk.core.interfaces.ISocial
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.manager.PermissionManager
import com.velberia.shiyou.omnisdk.core.permission.PermissionHelper
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionRequestModel
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.callback.EmulatorCallback
import com.velberia.shiyou.omnisdk.project.callback.ExitCallback
import com.velberia.shiyou.omnisdk.project.callback.InitNotifier
import com.velberia.shiyou.omnisdk.project.callback.PermissionCallback
import com.velberia.shiyou.omnisdk.project.emulator.EmulatorUtils
import com.velberia.shiyou.omnisdk.project.interfaces.IAction
import com.velberia.shiyou.omnisdk.project.interfaces.Project
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import com.velberia.shiyou.omnisdk.project.manager.FunctionManager
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import com.velberia.shiyou.omnisdk.project.manager.ShareManager
import com.velberia.shiyou.omnisdk.project.utils.BrowserUtils

import kotlinx.coroutines.runBlocking

/**
 * Singleton that implements both Project and IAction. The private constructor means the only
 * instance is the one built by SingletonHolder, so every field below is shared by every caller.
 */
class SdkProject private constructor() : Project, IAction {

    companion object {

        private const val TAG = "SdkProject# "

        @JvmField
        val instance: SdkProject = SingletonHolder.holder

        fun getInstance(): SdkProject {
            return instance
        }
    }

    /**
     * Holds the one instance. A Kotlin object is created on first access, so the SdkProject is
     * built when the companion first reads holder.
     */
    object SingletonHolder {
        val holder = SdkProject()
    }

    /**
     * Receives init outcomes: from initSuccess and initFailure on the bus, and from failures
     * caught in onCreate. Only one notifier is held. While it is null, initSuccess and initFailure
     * still report to DataReportManager, but nothing else hears of the outcome.
     */
    private var initNotifier: InitNotifier? = null

    /**
     * Single slot for every permission result JSON, whether it comes from requestPermissions or
     * from the api_permission_result bus event. Results produced while it is null are dropped.
     */
    private var permissionCallback: PermissionCallback? = null

    /**
     * The monitor and the channel are updated inside one try block. If DataReportManager throws,
     * the channel never gets the attribute. onCreate uses this method to attach ad_channel_id to
     * both.
     */
    override fun addCommonAttribute(key: String, value: String) {
        try {
            DataReportManager.ExternalMonitor.addCommonAttribute(key, value)

            val channel = ChannelManager.getInstance().channel
            channel?.addCommonAttribute(key, value)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Delegates to AccountManager. An exception is swallowed here, so this method gives the caller
     * no result or error of its own.
     */
    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        try {
            AccountManager.getInstance().bindAccount(activity, bindParam)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * There is no try block here, so anything EmulatorUtils throws reaches the caller. The
     * callback and suspectNum pass through unchanged, and the Boolean is exactly what
     * readSysProperty returns.
     */
    override fun checkIsEmulator(context: Context, callback: EmulatorCallback?, suspectNum: Int): Boolean {
        return EmulatorUtils.getInstance().readSysProperty(context, callback, suspectNum)
    }

    /**
     * Unlike addCommonAttribute, the monitor call and the channel call sit in separate try blocks.
     * A failure in DataReportManager therefore still lets the channel receive the consume event.
     */
    override fun dataConsumeEvent(roleInfo: RoleInfo, amount: Int) {
        try {
            DataReportManager.ExternalMonitor.dataConsumeEvent(roleInfo, amount)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }

        try {
            val channel = ChannelManager.getInstance().channel
            channel?.dataConsumeEvent(roleInfo, amount)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The three mode getters and getUserInfo have no try block, so an exception from
     * AccountManager reaches the caller instead of being swallowed.
     */
    override fun getAccountMode(context: Context): Int {
        return AccountManager.getInstance().getAccountMode(context)
    }

    override fun getBindAccountMode(context: Context): Int {
        return AccountManager.getInstance().getBindAccountMode(context)
    }

    /**
     * Prefers an ISocial plugin registered under platformName. If none is found, it falls back to
     * invokeMethod, which calls getFriendInfo by reflection with (activity, callback) on the
     * channel or on general plugins that report support for that name.
     */
    override fun getFriendInfo(activity: Activity, platformName: String, callback: ResultCallback) {
        try {
            val plugin: ISocial? = PluginManager.getInstance().getPlugin(platformName)
            if (plugin != null) {
                plugin.getFriendInfo(activity, callback)
            } else {
                invokeMethod("getFriendInfo", activity, callback)
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only the status field of the helper's result is returned. No try block wraps it, so helper
     * exceptions propagate.
     */
    override fun getPermissionGrantedStatus(activity: Activity, permission: String): Int {
        return PermissionHelper.getPermissionGrantedStatus(activity, permission).status
    }

    /**
     * Same lookup as getFriendInfo: the named ISocial plugin first, otherwise reflective dispatch
     * of getSocialInfo with (activity, callback).
     */
    override fun getSocialInfo(activity: Activity, platformName: String, callback: ResultCallback) {
        try {
            val plugin: ISocial? = PluginManager.getInstance().getPlugin(platformName)
            if (plugin != null) {
                plugin.getSocialInfo(activity, callback)
            } else {
                invokeMethod("getSocialInfo", activity, callback)
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun getSwitchAccountMode(context: Context): Int {
        return AccountManager.getInstance().getSwitchAccountMode(context)
    }

    override fun getUserInfo(): String? {
        return AccountManager.getInstance().getUserInfo()
    }

    /**
     * Banner, interstitial and reward calls go only to the channel, never to the general plugins.
     * With no channel, each one does nothing.
     */
    override fun hideBanner(activity: Activity, adId: String) {
        try {
            val channel = ChannelManager.getInstance().channel
            channel?.hideBanner(activity, adId)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Bus handler for project_init_failure. The failure is reported under the unspecified code,
     * but the pair passed as the detail keeps that code's first element and replaces its text with
     * message. For example, message "timeout" is reported as (unspecified.first, "timeout"). The
     * notifier is told only after the monitor.
     */
    @OmniSubscribe(eventType = "project_init_failure")
    fun initFailure(message: String) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "initFailure")
        }
        DataReportManager.InternalMonitor.onInitFail(OmniResponseCode.unspecified, Pair(OmniResponseCode.unspecified.first, message))
        initNotifier?.onFailure(message)
    }

    /**
     * Bus handler for project_init_success. The monitor records the success first, then the
     * notifier is told if one is set.
     */
    @OmniSubscribe(eventType = "project_init_success")
    fun initSuccess() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "initSuccess")
        }
        DataReportManager.InternalMonitor.onInitSuccess()
        initNotifier?.onSuccess()
    }

    /**
     * Only stores the params in SDKInfo and starts no work, so it has to run before anything that
     * reads SDKInfo.initParams.
     */
    override fun initialize(initParams: InitParams) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "initialize called: $initParams")
        }
        SDKInfo.initParams = initParams
    }

    /**
     * Checks the named ISocial plugin first. Otherwise it dispatches invite by reflection with
     * (activity, json, callback), so the target method must accept those three arguments in that
     * order.
     */
    override fun invite(activity: Activity, platformName: String, json: String, callback: ResultCallback) {
        try {
            val plugin: ISocial? = PluginManager.getInstance().getPlugin(platformName)
            if (plugin != null) {
                plugin.invite(activity, json, callback)
            } else {
                invokeMethod("invite", activity, json, callback)
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dispatches a method by name through reflection. The channel is asked first. Only if it does
     * not support the name are the general plugins tried. If reflection cannot match the name or
     * arguments, it throws, and the exception is only logged. If nothing supports the name, the
     * method logs in debug builds and returns without telling the caller.
     */
    override fun invokeMethod(methodName: String, vararg objects: Any) {
        try {
            var methodSupported = false
            ChannelManager.getInstance().channel?.let {
                if (it.isMethodSupported(methodName)) {
                    if (DEBUG_MODE) {
                        Log.i("OmniSDK=> $TAG", "channel support")
                    }
                    // With no arguments the zero-parameter form is called; otherwise the varargs
                    // are spread as the method's parameters.
                    if (objects.isEmpty()) {
                        ReflectUtils.reflect(it).method(methodName)
                    } else {
                        ReflectUtils.reflect(it).method(methodName, *objects)
                    }
                    // The flag is set only after the reflective call returns. If that call throws,
                    // control jumps to the outer catch and the plugins are never tried.
                    methodSupported = true
                }
            }
            if (!methodSupported) {
                // Every general plugin is checked without stopping. If two plugins support the
                // same name, both run, in generalPlugins order.
                PluginManager.getInstance().generalPlugins.forEach {
                    if (it.isMethodSupported(methodName)) {
                        if (DEBUG_MODE) {
                            Log.i("OmniSDK=> $TAG", "plugin support")
                        }
                        if (objects.isEmpty()) {
                            ReflectUtils.reflect(it).method(methodName)
                        } else {
                            ReflectUtils.reflect(it).method(methodName, *objects)
                        }
                        methodSupported = true
                    }
                }
            }
            if (!methodSupported) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> $TAG", "OmniSDK not support this method: $methodName, check method name and params.")
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $TAG", "invokeMethod-error: check method name and params.")
            }
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns false when there is no channel or when the channel throws. The varargs are passed
     * straight through to the channel.
     */
    override fun isBannerReady(vararg objects: Any): Boolean {
        try {
            val channel = ChannelManager.getInstance().channel
            return channel?.isBannerReady(*objects) ?: false
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Same rules as isBannerReady: false without a channel or on any exception.
     */
    override fun isInterstitialReady(vararg objects: Any): Boolean {
        try {
            val channel = ChannelManager.getInstance().channel
            return channel?.isInterstitialReady(*objects) ?: false
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Asks the channel, then each general plugin. The return inside forEach is a non-local return
     * from isMethodSupported, so the first plugin that supports the name ends the search with
     * true. An exception counts as unsupported.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        try {
            val channel = ChannelManager.getInstance().channel
            if (channel != null && channel.isMethodSupported(methodName)) {
                return true
            }
            PluginManager.getInstance().generalPlugins.forEach {
                if (it.isMethodSupported(methodName)) {
                    return true
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Same false fallback as the other readiness checks.
     */
    override fun isRewardReady(vararg objects: Any): Boolean {
        try {
            val channel = ChannelManager.getInstance().channel
            return channel?.isRewardReady(*objects) ?: false
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Without a channel the load is skipped and callback is never invoked, so a caller waiting on
     * it gets no answer.
     */
    override fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback) {
        try {
            val channel = ChannelManager.getInstance().channel
            channel?.loadBanner(activity, adId, callback)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Interstitial loading takes a Context rather than an Activity; otherwise it follows the same
     * channel-only route as loadBanner.
     */
    override fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback) {
        try {
            val channel = ChannelManager.getInstance().channel
            channel?.loadInterstitial(context, adId, callback)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun loadReward(context: Context, adId: String, callback: AdLoadCallback) {
        try {
            val channel = ChannelManager.getInstance().channel
            channel?.loadReward(context, adId, callback)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Login, logout, bindAccount and switchAccount all delegate to AccountManager and swallow
     * exceptions.
     */
    override fun login(activity: Activity, loginParam: Map<String, String>) {
        try {
            AccountManager.getInstance().login(activity, loginParam)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun logout(activity: Activity) {
        try {
            AccountManager.getInstance().logout(activity)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Dispatch runs plugins, then DataReportManager, then the channel, all in one try block. If
     * any plugin throws, the remaining plugins, the monitor and the channel all miss this result.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onActivityResult(activity, requestCode, resultCode, data)
            }
            DataReportManager.onActivityResult(activity, requestCode, resultCode, data)

            val channel = ChannelManager.getInstance().channel
            channel?.onActivityResult(activity, requestCode, resultCode, data)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * canInit gates everything. A false result skips all base-context work, while an exception
     * from canInit is only logged and setup carries on.
     */
    override fun onApplicationAttachBaseContext(context: Context?) {
        try {
            if (!canInit(context)) {
                return
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        // The core init has to finish before plugins and the channel get the base context
        runBlocking<Unit> {
            // runBlocking holds the calling thread until InitManager.init returns and the dispatch
            // below finishes. Because of the !!, context must not be null by this point.
            InitManager.getInstance().init(context!!)

            // This inner try covers only the dispatch. One plugin throwing stops the monitor and
            // the channel from seeing the base context, but InitManager.init has already
            // completed.
            try {
                PluginManager.getInstance().generalPlugins.forEach {
                    it.onApplicationAttachBaseContext(context)
                }
                DataReportManager.onApplicationAttachBaseContext(context)

                val channel = ChannelManager.getInstance().channel
                channel?.onApplicationAttachBaseContext(context)
            } catch (e: Exception) {
                if (DEBUG_MODE) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Same canInit gate, but here it sits inside the try, so an exception from canInit ends the
     * whole create step. FunctionManager.loadLibrary runs before any plugin, the monitor or the
     * channel sees the application.
     */
    override fun onApplicationCreate(application: Application) {
        try {
            if (!canInit(application)) {
                return
            }
            FunctionManager.getInstance().loadLibrary(application)
            PluginManager.getInstance().generalPlugins.forEach {
                it.onApplicationCreate(application)
            }
            DataReportManager.onApplicationCreate(application)

            val channel = ChannelManager.getInstance().channel
            channel?.onApplicationCreate(application)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Low-memory, terminate and trim-memory events follow the same plugins, monitor, channel
     * order. A throwing plugin ends the dispatch for that event.
     */
    override fun onApplicationLowMemory() {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onApplicationLowMemory()
            }
            DataReportManager.onApplicationLowMemory()

            val channel = ChannelManager.getInstance().channel
            channel?.onApplicationLowMemory()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onApplicationTerminate() {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onApplicationTerminate()
            }
            DataReportManager.onApplicationTerminate()

            val channel = ChannelManager.getInstance().channel
            channel?.onApplicationTerminate()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onApplicationTrimMemory() {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onApplicationTrimMemory()
            }
            DataReportManager.onApplicationTrimMemory()

            val channel = ChannelManager.getInstance().channel
            channel?.onApplicationTrimMemory()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Back presses skip DataReportManager and go only to the plugins and then the channel.
     */
    override fun onBackPressed(activity: Activity) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onBackPressed(activity)
            }
            val channel = ChannelManager.getInstance().channel
            channel?.onBackPressed(activity)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Announcement, role, game-load, mission, event, fun-code, pay and virtual-currency reports
     * share one pattern: the external monitor first, then the channel, in a single try. A monitor
     * failure therefore keeps the channel from hearing about the event.
     */
    override fun onCloseAnnouncement() {
        try {
            DataReportManager.ExternalMonitor.onCloseAnnouncement()

            val channel = ChannelManager.getInstance().channel
            channel?.onCloseAnnouncement()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onConfigurationChanged(activity, newConfig)
            }
            DataReportManager.onConfigurationChanged(activity, newConfig)

            val channel = ChannelManager.getInstance().channel
            channel?.onConfigurationChanged(activity, newConfig)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Registers for bus events before anything else, so the init and permission handlers are in
     * place before startup runs. The rest of startup is inside the block given to
     * showPrivacyAgreement and runs only when that block is invoked.
     */
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "onCreate")
        }
        try {
            OmniBus.register(this)

            showPrivacyAgreement(activity = activity) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "onCreate showPrivacyAgreement")
                }

                // loadFirst runs before any plugin's onCreate.
                FunctionManager.getInstance().loadFirst(activity)

                // Unlike the other lifecycle methods, each plugin gets its own try here. One
                // plugin failing in onCreate does not stop the remaining plugins or the steps
                // after the loop.
                PluginManager.getInstance().generalPlugins.forEach {
                    try {
                        it.onCreate(activity, savedInstanceState)
                    } catch (e: Exception) {
                        if (DEBUG_MODE) {
                            e.printStackTrace()
                        }
                    }
                }
                // The value from getCpsOriginal is attached under ad_channel_id to both the
                // monitor and the channel before the monitor's onCreate. Any later report that
                // uses common attributes can therefore carry it.
                addCommonAttribute("ad_channel_id", SharePreferenceUtils.getCpsOriginal(activity))

                DataReportManager.onCreate(activity, savedInstanceState)

                // Init start is recorded here. The matching success or failure is recorded by
                // initSuccess or initFailure when their bus events arrive.
                DataReportManager.InternalMonitor.onInitStart()

                AccountManager.getInstance().onCreate()
                OrderPayManager.getInstance().onCreate()
                // A failure in the channel's onCreate is passed to the notifier but does not stop
                // the FunctionManager steps below.
                try {

                    val channel = ChannelManager.getInstance().channel
                    channel?.onCreate(activity, savedInstanceState)
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    initNotifier?.onFailure(e.message.toString())
                }
                // These steps run in the listed order after the channel's onCreate, whether or not
                // that call succeeded.
                FunctionManager.getInstance().apply {
                    sdkBaseInfo(activity)
                    loadCountryCode()
                    fetchDeviceId(activity)
                    startWorker(activity)
                    loadDataSwitch(activity)
                    setDataConfig(activity)
                }

            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            // Failures caught at this level, including from OmniBus.register, are passed to the
            // notifier as the exception message. A null message becomes the text "null" through
            // toString().
            initNotifier?.onFailure(e.message.toString())
        }
    }

    /**
     * Role creation is reported to the external monitor and then the channel in one try.
     */
    override fun onCreateRole(roleInfo: RoleInfo) {
        try {
            DataReportManager.ExternalMonitor.onCreateRole(roleInfo)

            val channel = ChannelManager.getInstance().channel
            channel?.onCreateRole(roleInfo)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unregisters from the bus before tearing anything down. The account and order managers are
     * destroyed before the plugins, the monitor and the channel.
     */
    override fun onDestroy(activity: Activity) {
        try {
            OmniBus.unregister(this)

            AccountManager.getInstance().onDestroy()
            OrderPayManager.getInstance().onDestroy()
            PluginManager.getInstance().generalPlugins.forEach {
                it.onDestroy(activity)
            }
            DataReportManager.onDestroy(activity)

            val channel = ChannelManager.getInstance().channel
            channel?.onDestroy(activity)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Entering the game follows the monitor-then-channel order of the other role reports.
     */
    override fun onEnterGame(roleInfo: RoleInfo) {
        try {
            DataReportManager.ExternalMonitor.onEnterGame(roleInfo)

            val channel = ChannelManager.getInstance().channel
            channel?.onEnterGame(roleInfo)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * All five event fields are passed unchanged, first to the external monitor and then to the
     * channel.
     */
    override fun onEvent(roleInfo: RoleInfo, eventId: String, eventDesc: String, eventValue: Int, eventBody: String) {

        try {
            DataReportManager.ExternalMonitor.onEvent(roleInfo, eventId, eventDesc, eventValue, eventBody)

            val channel = ChannelManager.getInstance().channel
            channel?.onEvent(roleInfo, eventId, eventDesc, eventValue, eventBody)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * With a channel, the channel answers first. If it reports isOk true, the caller's callback
     * receives false; otherwise the exit goes through showExitDialog. Without a channel,
     * showExitDialog runs directly.
     */
    override fun onExit(activity: Activity, callback: ExitCallback, isGameCustom: Boolean) {
        try {

            val channel = ChannelManager.getInstance().channel
            channel?.let {
                // The fully qualified name picks the inner ExitCallback the channel expects, which
                // is a different type from the ExitCallback parameter imported at the top.
                it.onExit(activity, object : com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback {
                    override fun onExit(isOk: Boolean) {
                        if (isOk) {
                            callback.onExit(false)
                        } else {
                            showExitDialog(isGameCustom, activity, callback)
                        }
                    }
                })
            } ?: run {
                showExitDialog(isGameCustom, activity, callback)
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Config loading and resource loading are reported with no arguments, monitor first and then
     * channel.
     */
    override fun onGameLoadConfig() {
        try {
            DataReportManager.ExternalMonitor.onGameLoadConfig()

            val channel = ChannelManager.getInstance().channel
            channel?.onGameLoadConfig()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onGameLoadResource() {
        try {
            DataReportManager.ExternalMonitor.onGameLoadResource()

            val channel = ChannelManager.getInstance().channel
            channel?.onGameLoadResource()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * No try block, so channel exceptions propagate. Without a channel it returns false.
     */
    override fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean {
        return ChannelManager.getInstance().channel?.onKeyDown(activity, keyCode, event) ?: false
    }

    /**
     * Mission begin, fail and success share one signature and the same monitor-then-channel order.
     */
    override fun onMissionBegin(roleInfo: RoleInfo, missionId: String, missionName: String, missionType: Int, missionSeq: Int, customParams: String) {
        try {
            DataReportManager.ExternalMonitor.onMissionBegin(roleInfo, missionId, missionName, missionType, missionSeq, customParams)

            val channel = ChannelManager.getInstance().channel
            channel?.onMissionBegin(roleInfo, missionId, missionName, missionType, missionSeq, customParams)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onMissionFail(roleInfo: RoleInfo, missionId: String, missionName: String, missionType: Int, missionSeq: Int, customParams: String) {
        try {
            DataReportManager.ExternalMonitor.onMissionFail(roleInfo, missionId, missionName, missionType, missionSeq, customParams)

            val channel = ChannelManager.getInstance().channel
            channel?.onMissionFail(roleInfo, missionId, missionName, missionType, missionSeq, customParams)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onMissionSuccess(roleInfo: RoleInfo, missionId: String, missionName: String, missionType: Int, missionSeq: Int, customParams: String) {
        try {
            DataReportManager.ExternalMonitor.onMissionSuccess(roleInfo, missionId, missionName, missionType, missionSeq, customParams)

            val channel = ChannelManager.getInstance().channel
            channel?.onMissionSuccess(roleInfo, missionId, missionName, missionType, missionSeq, customParams)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Intents go to plugins, the monitor and then the channel. The nullable intent is passed to
     * each of them as is.
     */
    override fun onNewIntent(activity: Activity, intent: Intent?) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onNewIntent(activity, intent)
            }
            DataReportManager.onNewIntent(activity, intent)

            val channel = ChannelManager.getInstance().channel
            channel?.onNewIntent(activity, intent)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * New-user missions are reported only with the role info, monitor first.
     */
    override fun onNewUserMission(roleInfo: RoleInfo) {
        try {
            DataReportManager.ExternalMonitor.onNewUserMission(roleInfo)

            val channel = ChannelManager.getInstance().channel
            channel?.onNewUserMission(roleInfo)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onOpenAnnouncement() {
        try {
            DataReportManager.ExternalMonitor.onOpenAnnouncement()

            val channel = ChannelManager.getInstance().channel
            channel?.onOpenAnnouncement()
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Pause follows the plugins, monitor, channel order of the other lifecycle events.
     */
    override fun onPause(activity: Activity) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onPause(activity)
            }
            DataReportManager.onPause(activity)

            val channel = ChannelManager.getInstance().channel
            channel?.onPause(activity)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A finished payment is reported to the monitor and then the channel. OrderPayManager is not
     * involved here.
     */
    override fun onPayFinish(payInfo: PayInfo) {
        try {
            DataReportManager.ExternalMonitor.onPayFinish(payInfo)

            val channel = ChannelManager.getInstance().channel
            channel?.onPayFinish(payInfo)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Bus handler for api_permission_result. It passes the JSON unchanged to the same callback
     * that requestPermissions uses.
     */
    @OmniSubscribe(eventType = "api_permission_result")
    fun onPermissionResult(permissionJson: String) {
        permissionCallback?.onResult(permissionJson)
    }

    /**
     * Private and public fun-code uses take identical arguments and differ only in which monitor
     * and channel method they call.
     */
    override fun onPrivateFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {
        try {
            DataReportManager.ExternalMonitor.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)

            val channel = ChannelManager.getInstance().channel
            channel?.onPrivateFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onPublicFunCodeUse(roleInfo: RoleInfo, funCode: String, funCodeDesc: String, funCodeType: String, funCodeBatchId: String) {
        try {
            DataReportManager.ExternalMonitor.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)

            val channel = ChannelManager.getInstance().channel
            channel?.onPublicFunCodeUse(roleInfo, funCode, funCodeDesc, funCodeType, funCodeBatchId)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Permission results go to the plugins and then the channel. DataReportManager is not told.
     */
    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
            }
            ChannelManager.getInstance().channel?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Restart, restore, start and stop all use the plugins, monitor, channel order inside a single
     * try.
     */
    override fun onRestart(activity: Activity) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onRestart(activity)
            }

            DataReportManager.onRestart(activity)

            val channel = ChannelManager.getInstance().channel
            channel?.onRestart(activity)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onRestoreInstanceState(activity, savedInstanceState)
            }
            DataReportManager.onRestoreInstanceState(activity, savedInstanceState)

            val channel = ChannelManager.getInstance().channel
            channel?.onRestoreInstanceState(activity, savedInstanceState)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * checkDelivered runs last, after the channel resumes, and is skipped if any earlier resume
     * call throws.
     */
    override fun onResume(activity: Activity) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onResume(activity)
            }

            DataReportManager.onResume(activity)

            val channel = ChannelManager.getInstance().channel
            channel?.onResume(activity)

            FunctionManager.getInstance().checkDelivered(activity)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Level-ups are reported to the monitor and then the channel.
     */
    override fun onRoleLevelUp(roleInfo: RoleInfo) {
        try {
            DataReportManager.ExternalMonitor.onRoleLevelUp(roleInfo)

            val channel = ChannelManager.getInstance().channel
            channel?.onRoleLevelUp(roleInfo)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Plugins write to outState first, then the monitor, then the channel, all on the same Bundle.
     */
    override fun onSaveInstanceState(activity: Activity, outState: Bundle) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onSaveInstanceState(activity, outState)
            }

            DataReportManager.onSaveInstanceState(activity, outState)

            val channel = ChannelManager.getInstance().channel
            channel?.onSaveInstanceState(activity, outState)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onStart(activity: Activity) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onStart(activity)
            }
            DataReportManager.onStart(activity)

            val channel = ChannelManager.getInstance().channel
            channel?.onStart(activity)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun onStop(activity: Activity) {
        try {
            PluginManager.getInstance().generalPlugins.forEach {
                it.onStop(activity)
            }
            DataReportManager.onStop(activity)

            val channel = ChannelManager.getInstance().channel
            channel?.onStop(activity)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The seven consume fields are forwarded unchanged to the monitor and then the channel.
     */
    override fun onVirtualCurrencyConsume(roleInfo: RoleInfo, currencyAmount: Int, virtualCurrencyType: String, nums: Int, itemName: String, shopValue: Int, itemType: String) {
        try {
            DataReportManager.ExternalMonitor.onVirtualCurrencyConsume(roleInfo, currencyAmount, virtualCurrencyType, nums, itemName, shopValue, itemType)

            val channel = ChannelManager.getInstance().channel
            channel?.onVirtualCurrencyConsume(roleInfo, currencyAmount, virtualCurrencyType, nums, itemName, shopValue, itemType)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Purchases carry gameTradeNo, which is passed unchanged to both receivers.
     */
    override fun onVirtualCurrencyPurchase(roleInfo: RoleInfo, currencyAmount: Int, virtualCurrencyType: String, shopValue: Int, gameTradeNo: String) {
        try {
            DataReportManager.ExternalMonitor.onVirtualCurrencyPurchase(roleInfo, currencyAmount, virtualCurrencyType, shopValue, gameTradeNo)

            val channel = ChannelManager.getInstance().channel
            channel?.onVirtualCurrencyPurchase(roleInfo, currencyAmount, virtualCurrencyType, shopValue, gameTradeNo)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rewards follow the same forwarding as purchases, with the gain channel fields added.
     */
    override fun onVirtualCurrencyReward(roleInfo: RoleInfo, currencyAmount: Int, virtualCurrencyType: String, amount: Int, gainChannel: String, gainChannelType: String, gameTradeNo: String) {
        try {
            DataReportManager.ExternalMonitor.onVirtualCurrencyReward(roleInfo, currencyAmount, virtualCurrencyType, amount, gainChannel, gainChannelType, gameTradeNo)

            val channel = ChannelManager.getInstance().channel
            channel?.onVirtualCurrencyReward(roleInfo, currencyAmount, virtualCurrencyType, amount, gainChannel, gainChannelType, gameTradeNo)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * No try block, so any failure in BrowserUtils reaches the caller.
     */
    override fun openBrowserActivity(context: Context, intent: Intent) {
        BrowserUtils.startBrowser(context, intent)
    }

    /**
     * No try block. Without a channel it does nothing.
     */
    override fun openUserCenter(context: Context) {
        ChannelManager.getInstance().channel?.openUserCenter(context)
    }

    /**
     * Payment goes through OrderPayManager rather than straight to the channel. Its exceptions are
     * swallowed.
     */
    override fun pay(activity: Activity, product: Product) {
        try {
            OrderPayManager.getInstance().pay(activity, product)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces any earlier callback, which then stops receiving results. No method here clears it.
     */
    override fun registerPermissionsCallback(callback: PermissionCallback) {
        this.permissionCallback = callback
    }

    /**
     * Parses permissionJson with Gson into a PermissionRequestModel. If parsing throws or yields
     * null, the callback gets a result built from ok false and two empty lists, and no request is
     * made. Otherwise PermissionManager performs the request, and its ok flag and lists are turned
     * into JSON by getPermissionResultJson.
     */
    override fun requestPermissions(activity: Activity, permissionJson: String) {
        val permissionRequestModel: PermissionRequestModel? = try {
            val gson = Gson()
            // The TypeToken gives Gson the type to build. Its nullable form lets a null parse
            // result reach the check below.
            val permissionType = object : TypeToken<PermissionRequestModel?>() {}.type
            gson.fromJson<PermissionRequestModel>(permissionJson, permissionType)
        } catch (e: JsonParseException) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            null
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            null
        }
        if (permissionRequestModel == null) {
            if (DEBUG_MODE) {
                Log.e("OmniSDK=> $TAG", "permissionRequestModel is null, request finish.")
            }
            permissionCallback?.onResult(getPermissionResultJson(false, emptyList(), emptyList()))
            return
        }
        PermissionManager.requestPermissions(activity, permissionRequestModel, object : RequestCallback {
            override fun onResult(ok: Boolean, grantedList: List<String>, deniedList: List<String>) {
                permissionCallback?.onResult(getPermissionResultJson(ok, grantedList, deniedList))
            }
        })
    }

    /**
     * Passed to OrderPayManager without a try, so its exceptions reach the caller.
     */
    override fun restoreNotify(activity: Activity) {
        OrderPayManager.getInstance().restoreNotify(activity)
    }

    /**
     * Must be set before onCreate to receive the failures caught there. A later call replaces the
     * earlier notifier.
     */
    override fun setInitNotifier(notifier: InitNotifier) {
        this.initNotifier = notifier
    }

    /**
     * Sharing goes through ShareManager for the named platform. It does not use the ISocial plugin
     * lookup that invite and the info calls use.
     */
    override fun share(activity: Activity, platform: String, param: ShareParam, callback: ResponseCallback) {
        try {
            ShareManager.getInstance().launchShareEntryUi(activity, platform, param, callback)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Position and the optional group are passed unchanged to the channel.
     */
    override fun showBanner(activity: Activity, adId: String, position: Int, group: ViewGroup?, callback: AdShowCallback) {
        try {
            val channel = ChannelManager.getInstance().channel
            channel?.showBanner(activity, adId, position, group, callback)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Interstitials are shown only through the channel. With no channel the callback is never
     * called.
     */
    override fun showInterstitial(context: Context, adId: String, callback: AdShowCallback) {
        try {
            val channel = ChannelManager.getInstance().channel
            channel?.showInterstitial(context, adId, callback)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rewarded ads take the same channel-only path as interstitials.
     */
    override fun showReward(context: Context, adId: String, callback: AdShowCallback) {
        try {
            val channel = ChannelManager.getInstance().channel
            channel?.showReward(context, adId, callback)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Support is checked with isMethodSupported, which accepts the channel or any general plugin.
     * When the name is unsupported, the callback fails with methodNoSupport and the channel is not
     * called.
     */
    override fun showScoreDialog(context: Context, callback: ResponseCallback) {
        try {
            if (isMethodSupported("showScoreDialog")) {
                val channel = ChannelManager.getInstance().channel
                channel?.showScoreDialog(context, callback)
            } else {
                callback.onFailure(OmniResponseCode.methodNoSupport)
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> $TAG", "Channel not support this method")
                }
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
        try {
            AccountManager.getInstance().switchAccount(activity, switchParam)
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * With isGameCustom true, no dialog is shown and the callback gets true at once. Otherwise a
     * dialog is built from the exit_title and exit_message string resources; its button dismisses
     * the dialog and calls the callback with false.
     */
    private fun showExitDialog(isGameCustom: Boolean, activity: Activity, callback: ExitCallback) {
        if (isGameCustom) {
            callback.onExit(true)
        } else {
            DialogUIUtils.showDialog(activity,
                "exit_title".getString(activity),
                "exit_message".getString(activity),
                false, { dialog, _ ->
                    dialog.dismiss()
                    callback.onExit(false)
                })
        }
    }

}
