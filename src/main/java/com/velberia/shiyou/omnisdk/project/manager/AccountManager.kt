/*
 * AccountManager is the single app-wide account entry point. It implements IAccount by checking
 * each request, normalizing the caller's parameter map and forwarding it to the account plugin.
 * Results come back later as OmniBus events handled by onSuccess, onFailure, onCancel and
 * onChannelAccountLogout. These handlers update the cached user (mirrored into
 * CoreAccountManager), report to DataReportManager and repost API-level results. The account,
 * switch and bind modes are derived from the features the channel reports. onCreate must run
 * before any of those events can reach this object, and onDestroy stops delivery.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.app.Activity
import android.content.Context

import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.UIUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.AccountResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountApiFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountApiKickedOutSuccess
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountApiSuccess
import com.velberia.shiyou.omnisdk.core.channel.Channel
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.manager.CoreAccountManager
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.plugin.Plugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.constant.PluginNode
import com.velberia.shiyou.omnisdk.project.entity.AccountMode
import com.velberia.shiyou.omnisdk.project.entity.BindAccountMode
import com.velberia.shiyou.omnisdk.project.entity.SwitchAccountMode
import com.velberia.shiyou.omnisdk.project.interfaces.IAccount

/**
 * The constructor is private, so the one instance held by SingletonHolder is the only
 * AccountManager.
 */
class AccountManager private constructor() : IAccount {

    // region - SingletonHolder
    companion object {
        private const val TAG = "AccountManager# "

        /**
         * instance and getInstance() return the same object; the annotations let Java callers
         * reach it as a static field or static method.
         */
        @JvmField
        val instance: AccountManager = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * The holder is built when the companion initializes instance, so the channel and plugin
     * lookups in the field initializers below run at that moment.
     */
    object SingletonHolder {
        val holder = AccountManager()
    }
    // endregion - SingletonHolder

    @Volatile
    var user: User? = null
        /**
         * Only this class can assign user, through setUserInfo, which keeps CoreAccountManager's
         * copy in step.
         */
        private set

    /**
     * The channel and plugin are looked up once at construction and never refreshed. If
     * accountPlugin is null, login, bind and switch fail with methodNoSupport, while logout
     * silently does nothing.
     */
    private val channelInstance: Channel? = ChannelManager.instance.getChannel()
    private val accountPlugin: Plugin? =
        PluginManager.instance.getPlugin(PluginNode.OMNI_ACCOUNT.pluginName)

    /**
     * 渠道账号类型 Key 值
     */
    private val accountTypeKey = "accountType"

    /**
     * 渠道账号自身的类型值
     */
    private val channelAccountTypeIdentifier = -1

    /**
     * 渠道对应 OpenSDK 的账号类型
     */
    private val channelAccountType: Int by lazy {
        // Computed on first use from omniChannelId, with 0 given to toSafeInt as the default. It
        // replaces the -1 channel marker in request maps.
        SDKInfo.omniChannelId.toSafeInt(0)
    }

    /**
     * 是否是一体化账号
     */
    private val integratedAccountEnabled = SDKInfo.omniIntegratedAccount

    /**
     * 获取当前的账号模式
     */
    private val accountMode: AccountMode by lazy {
        // Cases are tested in order, so a channel that supports both SINGLETON_LOGIN and
        // INTEGRATED_LOGIN resolves to CHANNEL_SINGLETON. A null channel falls through to
        // SDK_SINGLETON.
        when {
            channelInstance?.isSupported(ChannelFunctionName.SINGLETON_LOGIN.name) == true -> {
                // 新接入模式，优先：单例登录（优先支持，只需要渠道登录）
                AccountMode.CHANNEL_SINGLETON
            }
            channelInstance?.isSupported(ChannelFunctionName.INTEGRATED_LOGIN.name) == true -> {
                // 新接入模式，优先：一体化登录（需渠道和OpenSDK都登录，根据一体化账号标识判断模式）
                if (integratedAccountEnabled)
                    AccountMode.CHANNEL_AND_SDK_INTEGRATED
                else
                    AccountMode.CHANNEL_SINGLETON
            }
            else -> {
                // 兜底，老版本渠道，或者新接入不支持登录方法的渠道，全部是 SDK独立模式
                AccountMode.SDK_SINGLETON
            }
        }
    }

    /**
     * 获取当前的切换账号模式
     */
    private val switchAccountMode: SwitchAccountMode by lazy {
        when (accountMode) {
            // accountMode is CHANNEL_SINGLETON only when channelInstance was non-null, which is
            // what the !! below relies on. This is the only branch that can produce NONE.
            AccountMode.CHANNEL_SINGLETON -> {
                // 新接入模式，支持：渠道单例的才会有切换账号功能
                if (channelInstance!!.isSupported(
                        ChannelFunctionName.SWITCH_ACCOUNT.name
                    )
                )
                    SwitchAccountMode.CHANNEL_SINGLETON
                else
                    SwitchAccountMode.NONE
            }

            AccountMode.CHANNEL_AND_SDK_INTEGRATED -> {
                // 新接入模式，支持：渠道和SDK独立的才会有切换账号方法
                SwitchAccountMode.CHANNEL_AND_SDK_INTEGRATED
            }

            AccountMode.SDK_SINGLETON -> {
                // 兜底，老版本渠道，或者新接入不支持登录方法的渠道，全部是 SDK独立模式
                SwitchAccountMode.SDK_SINGLETON
            }
        }
    }


    /**
     * 新接入包含 switchType = ChannelMap("accountType" to 1)
     * 老接入包含 switchType = ChannelMap("switchType" to 1)
     *
     * 该方法兼容新老接入，把老接入的 key = "switchType"换成新的 key = "accountType"
     *
     */
    private fun convertToAccountTypeKey(source: Map<String, String>, oldKey: String): MutableMap<String, String> {
        // Returns a new map, so the caller's map is never modified. Example:
        // {"switchType":"1","x":"a"} with oldKey "switchType" becomes {"x":"a","accountType":"1"}.
        // If an "accountType" entry already existed, the old key's value overwrites it.
        return if (source.containsKey(oldKey))
            (source + (accountTypeKey to source[oldKey]!!) - oldKey).toMutableMap()
        else source.toMutableMap()
    }

    /**
     * This is a getter, unlike the lazy modes, so it is recomputed on every read as user changes.
     */
    private val bindAccountMode: BindAccountMode
        get() {
            // 1. 非游客类型用户（type > 1）无法绑定账号, 即,绑定账号成功后，本地缓存的 usertype 不可能会是 1
            if ((user?.type ?: Int.MAX_VALUE) > 1)
                return BindAccountMode.NONE

            // 2. 已登录在绑定类型
            return when (accountMode) {
                AccountMode.CHANNEL_SINGLETON -> {
                    BindAccountMode.NONE
                }

                AccountMode.CHANNEL_AND_SDK_INTEGRATED -> {
                    BindAccountMode.CHANNEL_AND_SDK_INTEGRATED
                }

                AccountMode.SDK_SINGLETON -> {
                    BindAccountMode.SDK_SINGLETON
                }
            }
        }

    /**
     *  获取账号类型从 Map 数据中，如果不存在，默认返回 0
     */
    private fun retrieveAccountType(source: Map<String, String>): Int {
        // Returns 0 when the key is absent. A value of "-1" yields -1, which callers compare
        // against channelAccountTypeIdentifier.
        return source[accountTypeKey]?.toSafeInt(0) ?: 0
    }

    private fun setUserInfo(user: User?) {
        this.user = user
        CoreAccountManager.instance.user = user
    }

    /**
     * A quick double click returns silently here, with no failure event, unlike login.
     */
    override fun bindAccount(activity: Activity, bindParam: Map<String, String>) {
        // region - 防快速点击
        if (UIUtils.isQuickDoubleClick()) {
            if (DEBUG_MODE) LogUtils.w(TAG, "click action is too fast,ignore and return")
            return
        }
        // endregion - 防快速点击

        // region - 校验方法可用性
        if (this.bindAccountMode == BindAccountMode.NONE) {
            if (DEBUG_MODE) LogUtils.e(TAG, "Error: Can Not Provide Bind Account Function")
            onFailure(AccountResult.Type.BIND, OmniResponseCode.methodNoSupport)
            return
        }
        //endregion - 校验方法可用性

        // region - 统一参数格式和空安全
        val cloneMap = convertToAccountTypeKey(bindParam, "bindType")
        // If omniChannelId is "7", a bind request with {"bindType":"-1"} reaches the plugin as
        // {"accountType":"7"}.
        val realType = retrieveAccountType(cloneMap)
        if (DEBUG_MODE) LogUtils.i(TAG, "bind account with type: $realType")
        // endregion - 统一参数域空安全

        // region - 调用绑定方法
        if (realType == this.channelAccountTypeIdentifier) {
            // 绑定渠道账号，用渠道提供的账号类型
            cloneMap[this.accountTypeKey] = this.channelAccountType.toString()
        }
        // endregion - 调用绑定方法

        val aPlugin = this.accountPlugin
        // A missing plugin is reported by calling onFailure directly, which also reposts the
        // failure on OmniBus.
        if (aPlugin == null)
            onFailure(AccountResult.Type.BIND, OmniResponseCode.methodNoSupport)
        else
            aPlugin.bindAccount(activity, cloneMap)
    }

    override fun getUserInfo(): String? {
        // Returns null when nobody is logged in. isRelated is true for every type except 1, and
        // certification is always the empty string.
        return user?.let { user ->
            mapOf(
                "uid" to user.authUserId,
                "cpUid" to user.cpUid,
                "type" to user.type,
                "token" to user.tokenId,
                "showName" to user.showName,
                "certification" to "",
                "isRelated" to (user.type != 1),
                "ext" to user.extJson,
                "verifySign" to user.verifySign,
                "verifyTimestamp" to user.verifyTimestamp
            ).toJson()
        }
    }

    override fun login(activity: Activity, loginParam: Map<String, String>) {

        // The start is reported before the guards run, so a rejected click or offline state still
        // produces a start followed by a login-fail report from onFailure.
        DataReportManager.InternalMonitor.onAccountLoginStart()

        // region - 调用限制
        // region - 防快速点击
        if (UIUtils.isQuickDoubleClick()) {
            LogUtils.e(TAG, "click action is too fast")
            onFailure(AccountResult.Type.LOGIN, OmniResponseCode.loginQuickDoubleClick)
            return
        }
        // endregion - 防快速点击

        // region - 联网检测
        if (!NetworkUtils.isConnected(activity)) {
            onFailure(AccountResult.Type.LOGIN, OmniResponseCode.networkError)
            return
        }
        // endregion - 联网检测
        // endregion - 调用限制

        val cloneMap = convertToAccountTypeKey(loginParam, "loginType")
        val realType = retrieveAccountType(cloneMap)
        if (DEBUG_MODE) LogUtils.i(TAG, "login with type: $realType")

        // region - 渠道单例登录（账号类型转换）
        if (realType == this.channelAccountTypeIdentifier || accountMode == AccountMode.CHANNEL_SINGLETON) {
            cloneMap[accountTypeKey] = channelAccountType.toString()
        }
        // endregion - 渠道单例登录（账号类型转换）

        val aPlugin = this.accountPlugin
        if (aPlugin == null)
            onFailure(AccountResult.Type.LOGIN, OmniResponseCode.methodNoSupport)
        else
            aPlugin.login(activity, cloneMap)
    }

    override fun logout(activity: Activity) {
        if (DEBUG_MODE) LogUtils.d(TAG, "logout(...) called")

        // Logout has no click or network guard. With a null plugin, only this start report happens
        // and no result event follows.
        DataReportManager.InternalMonitor.onAccountLogoutStart()

        // region - 任何模式下，均不判断当前是什么类型的用户判断，直接交给底层退出登录接口
        this.accountPlugin?.logout(activity)
        // endregion - 任何模式下，均不判断当前是什么类型的用户判断，直接交给底层退出登录接口
    }

    fun onCreate() {
        if (DEBUG_MODE) LogUtils.d(TAG, "calling OmniBus.register(this)")
        // The @OmniSubscribe handlers in this class receive events only while registered.
        OmniBus.register(this)
    }

    fun onDestroy() {
        if (DEBUG_MODE) LogUtils.d(TAG, "OmniBus.unregister(this)")
        OmniBus.unregister(this)
    }

    @OmniSubscribe(eventType = "project_account_cancel")
    fun onCancel(type: AccountResult.Type) {
        if (DEBUG_MODE) LogUtils.e(TAG, "AccountEventType.ProjectCancel posted($type)")

        // Only LOGIN cancellations are reported to the monitor, but every type is reposted as
        // accountCancelled with an unspecified channel result.
        if (type == AccountResult.Type.LOGIN) {
            DataReportManager.InternalMonitor.onAccountLoginCancel()
        }

        OmniBus.postAccountApiFailure(
            accountResultType = type,
            sdkResult = OmniResponseCode.accountCancelled,
            channelResult = OmniResponseCode.unspecified
        )
    }

    @OmniSubscribe(eventType = "project_account_channel_logout")
    fun onChannelAccountLogout(forceLogout: Boolean) {
        if (DEBUG_MODE) LogUtils.e(
            TAG,
            "AccountEventType.ProjectChannelLogout posted, forceLogout = $forceLogout"
        )

        DataReportManager.InternalMonitor.onAccountLogoutSuccess()

        // The user is cleared before the kicked-out event is posted, so listeners reading
        // getUserInfo see null.
        setUserInfo(null)
        OmniBus.postAccountApiKickedOutSuccess(forceLogout)
    }

    @OmniSubscribe(eventType = "project_account_failure")
    fun onFailure(
        type: AccountResult.Type,
        sdkFailureResult: Pair<Int, String>,
        channelFailureResult: Pair<Int, String> = OmniResponseCode.unspecified
    ) {
        if (DEBUG_MODE) LogUtils.e(
            TAG,
            "AccountEventType.ProjectFailure posted($type) : [ $sdkFailureResult , $channelFailureResult ]"
        )

        // Only LOGIN and LOGOUT failures are reported to the monitor; BIND, SWITCH and other types
        // are only reposted.
        when (type) {
            AccountResult.Type.LOGIN -> {
                DataReportManager.InternalMonitor.onAccountLoginFail(
                    sdkFailureResult,
                    channelFailureResult
                )
            }

            AccountResult.Type.LOGOUT -> {
                DataReportManager.InternalMonitor.onAccountLogoutFail(
                    sdkFailureResult,
                    channelFailureResult
                )
            }

            else -> {}
        }

        OmniBus.postAccountApiFailure(
            accountResultType = type,
            sdkResult = sdkFailureResult,
            channelResult = channelFailureResult
        )
    }

    @OmniSubscribe(eventType = "project_account_success")
    fun onSuccess(type: AccountResult.Type, user: User?) {
        if (DEBUG_MODE) LogUtils.d(TAG, "AccountEventType.ProjectSuccess posted($type)")

        // For LOGIN, SWITCH and BIND, a null user leaves the cached user unchanged, yet success is
        // still posted below. A null LOGIN user also skips the success report.
        when (type) {
            AccountResult.Type.LOGIN -> {
                user?.let {
                    DataReportManager.InternalMonitor.onAccountLoginSuccess(user)
                    setUserInfo(user)
                }
            }

            AccountResult.Type.SWITCH -> {
                user?.let {
                    setUserInfo(user)
                }
            }

            AccountResult.Type.BIND -> {
                user?.let {
                    setUserInfo(user)
                }
            }

            AccountResult.Type.LOGOUT -> {
                DataReportManager.InternalMonitor.onAccountLogoutSuccess()
                setUserInfo(null)
            }

            else -> {}
        }
        // This is posted after the cache update, so success listeners already see the new user
        // through getUserInfo.
        OmniBus.postAccountApiSuccess(type)
    }

    override fun switchAccount(activity: Activity, switchParam: Map<String, String>) {
        // region - 防快速点击
        if (UIUtils.isQuickDoubleClick()) {
            if (DEBUG_MODE) LogUtils.w(TAG, "click action is too fast,ignore and return")
            return
        }
        // endregion - 防快速点击

        // region - 校验方法可用性
        if (this.switchAccountMode == SwitchAccountMode.NONE) {
            if (DEBUG_MODE) LogUtils.e(TAG, "Error: Can Not Provide Switch Account Function")
            onFailure(AccountResult.Type.SWITCH, OmniResponseCode.methodNoSupport)
            return
        }
        //endregion - 校验方法可用性

        // region - 统一参数格式和空安全
        val cloneMap = convertToAccountTypeKey(switchParam, "switchType")
        val realType = retrieveAccountType(cloneMap)
        if (DEBUG_MODE) LogUtils.i(TAG, "switch account with type: $realType")
        // endregion - 统一参数域空安全

        // region - 调用登录方法
        if (realType == this.channelAccountTypeIdentifier || this.switchAccountMode == SwitchAccountMode.CHANNEL_SINGLETON) {
            // 切换渠道账号，用渠道提供的账号类型
            cloneMap[this.accountTypeKey] = this.channelAccountType.toString()
        }
        // endregion - 调用登录方法

        val aPlugin = this.accountPlugin
        if (aPlugin == null)
            onFailure(AccountResult.Type.SWITCH, OmniResponseCode.methodNoSupport)
        else
            aPlugin.switchAccount(activity, cloneMap)
    }

    /**
     * context is not used. Account and switch modes are computed once and cached, while the bind
     * mode is re-evaluated against the current user on each call.
     */
    override fun getAccountMode(context: Context): Int {
        return accountMode.modeValue
    }

    override fun getSwitchAccountMode(context: Context): Int {
        return switchAccountMode.modeValue
    }

    override fun getBindAccountMode(context: Context): Int {
        return bindAccountMode.modeValue
    }

}
