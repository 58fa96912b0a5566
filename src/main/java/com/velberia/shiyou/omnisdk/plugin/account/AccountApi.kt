package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.postAccountProjectChannelLogout
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.plugin.account.bus.AccountBusEventManager
import com.velberia.shiyou.omnisdk.plugin.account.model.BindEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.LoginEntryModel
import com.velberia.shiyou.omnisdk.plugin.account.model.LogoutModel
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogParams
import com.velberia.shiyou.omnisdk.plugin.account.utils.DialogUtil
import com.velberia.shiyou.omnisdk.plugin.account.utils.UserDb
import com.velberia.shiyou.omnisdk.plugin.account.utils.canSilentTokenLogin
import com.velberia.shiyou.omnisdk.plugin.account.utils.isNotGuestUser
import com.velberia.shiyou.omnisdk.plugin.account.view.OmniAccountMainActivity
import com.velberia.shiyou.omnisdk.plugin.account.vm.BindEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.LoginEntryViewModel
import com.velberia.shiyou.omnisdk.plugin.account.vm.LogoutViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class AccountApi private constructor() {
    private val TAG = "AccountApi# "

    companion object {
        /**
         * Holder is only initialised on its first access, which creates a single shared instance.
         */
        fun getInstance(): AccountApi = Holder.singletonInstance
    }

    object Holder {
        val singletonInstance = AccountApi()
    }

    internal var resultCallback: AccountApiCallback<User>? = null

    // registers this instance to the account event bus
    fun onCreate() {
        LogUtils.d(TAG, "onCreate() called ...")
        AccountBusEventManager.register(this)
    }

    // unregisters this instance from the account event bus
    fun onDestroy() {
        LogUtils.d(TAG, "onDestroy() called ...")
        AccountBusEventManager.unregister(this)
    }


    var cacheLoggedInUser: User? = null

    // the sdk uid of the cached logged-in user, sent as uid when binding
    fun getCacheLongUid(): String = cacheLoggedInUser?.authUserId ?: ""

    // to make sure that there will be only one callback valid for only a time !
    private var bindCallback: AccountApiCallback<User>? by ::resultCallback
    /**
     * This and bindCallback are delegated to resultCallback, so login, bind and switch share one
     * slot. Starting any of them replaces a callback still pending from another, and the replaced
     * caller is never answered. Logout keeps its own slot in logoutResultCallback.
     */
    private var switchCallback: AccountApiCallback<User>? by ::resultCallback
    private var logoutResultCallback: AccountApiCallback<Unit>? = null

    /**
     * The result callbacks are one-shot: the slot is emptied as the callback is taken, whatever the
     * outcome, so a login that the answer lets the caller start keeps its own callback.
     */
    fun callbackAccountCancelled() {
        LogUtils.e(TAG, "callbackAccountCancelled() called")
        resultCallback.also { resultCallback = null }?.onCancel()
    }

    fun callbackAccountError(
        sdkError: Pair<Int, String>,
        channelError: Pair<Int, String>? = null
    ) {
        LogUtils.e(TAG, "callbackAccountError(...) called , [ $sdkError , $channelError ]")
        resultCallback.also { resultCallback = null }?.onError(sdkError, channelError)
    }

    fun callbackAccountResult(user: User) {
        LogUtils.d(TAG, "calling callbackAccountResult(user: User)")

        // The logged-in state is cleared before the save, so only the user saved here stays marked
        // as logged in. The callback is taken and answered only after the save, inside the block.
        CoroutineScope(Dispatchers.IO).launch {
            // in case there are multiple users have logged in ...
            UserDb().clearLoggedInState()

            // then save the logged in user & mark logged state
            UserDb().saveOrUpdate(user).also {
                cacheLoggedInUser = it
                resultCallback.also { resultCallback = null }?.onSuccess(it)
            }
        }
    }

    /**
     * @param activity the top activity
     * @param loginParam login param, its optional field
     *  channelAccountType is the third party account type
     */
    fun login(
        activity: Activity, loginParam: Map<String, String>,
        callback: AccountApiCallback<User>
    ) {
        LogUtils.d(TAG, "login(...) called, loginParam => $loginParam")

        // firstly clear the cache
        cacheLoggedInUser = null

        resultCallback = callback

        CoroutineScope(Dispatchers.IO).launch {
            val user = UserDb().getLastLoggedInUser()

            MainScope().launch {
                // the sdk login panel for requested type
                val type = loginParam.retrieveAccountType()
                LogUtils.d(TAG, "accountType = $type")
                // Type 0 means no account type was requested.
                if (type == UNSPECIFIED_ACCOUNT_TYPE)
                    login(activity, user)
                else
                    login(activity, user, type, loginParam[ParamsKey.CHANNEL_ACCOUNT_TYPE])
            }
        }
    }


    /**
     * @param activity the activity to start ui
     * @param callback result callback of the logout
     */
    fun logout(
        activity: Activity,
        callback: AccountApiCallback<Unit>
    ) {
        logoutResultCallback = callback

        CoroutineScope(Dispatchers.IO).launch io@{
            val user = UserDb().getLastLoggedInUser()

            // With no stored user, there is nothing to log out, so success is reported at once.
            if (user == null) {
                // there is no login state now
                callbackLogoutSucceeded()
                return@io
            }

            // A guest is logged out right away only when the game provides its own UI. Otherwise
            // the guest is first warned that the account will be lost.
            if (user.isNotGuestUser() || ConfigUtil.cpCustomizedUi) {
                // if it's a non-guest user, then do the real logout request now
                // or the user is logged in as a guest with a customized cp ui
                logout(activity, user)
            } else {
                // or this is a guest user
                // show warning logout tips to its user & redirect to bind account page
                MainScope().launch {
                    showLogoutGuestAccountWarningTips(activity, user)
                }
            }

        }
    }


    /**
     * @param activity the top activity
     * @param bindParam bind param.
     *          optional field channelAccountType: the third party account type
     * @param callback  the callback to receive bind result
     */
    fun bindAccount(
        activity: Activity,
        bindParam: Map<String, String>,
        callback: AccountApiCallback<User>
    ) {
        LogUtils.d(TAG, "bindAccount(...) called, bindParam = $bindParam")

        bindCallback = callback

        CoroutineScope(Dispatchers.IO).launch {
            // fetch cache user if needed
            if (cacheLoggedInUser == null)
                cacheLoggedInUser = UserDb().getLastLoggedInUser()

            MainScope().launch {

                val type = bindParam.retrieveAccountType()
                LogUtils.d(TAG, "accountType = $type")

                if (type == UNSPECIFIED_ACCOUNT_TYPE)
                    bindAccount(activity)
                else
                    bindAccount(activity, type)

            }
        }
    }


    /**
     * @param activity the top activity
     * @param switchParam switch param.
     *          optional field channelAccountType: the third party account type
     * @param callback  the switch result callback
     */
    fun switchAccount(
        activity: Activity,
        switchParam: Map<String, String>,
        callback: AccountApiCallback<User>
    ) {
        LogUtils.d(TAG, "switchAccount(...) called, switchParam = $switchParam")

        switchCallback = callback

        // Switching reads no stored user and leaves cacheLoggedInUser as it is.
        val switchType = switchParam.retrieveAccountType()
        LogUtils.d(TAG, "switchType = $switchType")

        // show the sdk account main panel for requested type
        OmniAccountMainActivity.switch(activity, switchType)
    }



    ///////////////////////////////////////////////////////////////////////////
    //                      Helper Methods
    ///////////////////////////////////////////////////////////////////////////
    private fun logout(
        activity: Activity, user: User
    ) {
        LogoutViewModel(
            LogoutModel(),
            CoroutineScope(Dispatchers.IO),
            object : AccountApiCallback<Unit> {
                override fun onCancel() {
                    callbackLogoutCancelled()
                }

                override fun onError(
                    sdkError: Pair<Int, String>, channelError: Pair<Int, String>?
                ) {
                    callbackLogoutFailed(sdkError, channelError)
                }

                override fun onSuccess(result: Unit) {
                    callbackLogoutSucceeded()
                }
            }
        ).logout(activity, user)
    }

    private fun login(
        activity: Activity,
        accountType: Int,
        channelAccountType: String? = null,
        lastLoggedInUser: User? = null,
        noTypeMode: Boolean = false
    ) {
        LogUtils.d(TAG, "login [ accountType = $accountType , " +
                "noTypeMode = $noTypeMode, channelAccountType = $channelAccountType ]")

        LoginEntryViewModel(
            LoginEntryModel(),
            CoroutineScope(Dispatchers.IO),
            object : AccountApiCallback<User> {
                override fun onCancel() {
                    LogUtils.e(TAG, "onCancel() called")
                    callbackAccountCancelled()
                }

                override fun onError(
                    sdkError: Pair<Int, String>, channelError: Pair<Int, String>?
                ) {
                    LogUtils.e(TAG, "onError : [ $sdkError , $channelError ] called")

                    // -1: silent token login
                    if (accountType == OmniLoginType.TOKEN) {
                        LogUtils.e(TAG, "Silent Token Login Failed")

                        // when silent token login failed with an access token error ...
                        // then the stored user should be deleted
                        if (ServerResponseCode.accessTokenError.first == sdkError.first)
                            CoroutineScope(Dispatchers.IO).launch {
                                UserDb().deleteUser(lastLoggedInUser!!)
                            }

                        // show common login panel against its account type
                        MainScope().launch {
                            // The fallback is given no user, so it is not offered the user whose
                            // token just failed. In typed mode, lastLoggedInUser.type equals the
                            // requested type, because the silent path is only taken when the two
                            // match.
                            if (noTypeMode)
                                login(activity, null)
                            else
                                login(
                                    activity, null,
                                    lastLoggedInUser!!.type,
                                    channelAccountType
                                )
                        }

                        // The silent-token failure is not reported to the caller. resultCallback
                        // stays pending, so the login panel opened above answers it.
                        return
                    }

                    callbackAccountError(sdkError, channelError)
                }

                override fun onSuccess(result: User) {
                    LogUtils.d(TAG, "onSuccess(result: User) called")
                    callbackAccountResult(result)
                }
            }
        ).let {
            when (accountType) {
                // silent token login
                OmniLoginType.TOKEN -> {
                    // For type -1 this throws before any request starts if no stored user was
                    // given. That is why the later lastLoggedInUser!! in onError cannot fail.
                    lastLoggedInUser!!
                    it.loginWithSilentUser(lastLoggedInUser)
                }
                // guest login
                OmniLoginType.GUEST -> it.loginGuest()
                else -> it.loginWithThirdPartyAccount(
                    activity,
                    accountType,
                    ConfigUtil.accountTypeIdAndModuleNameMap[accountType] ?: "",
                    channelAccountType
                )
            }
        }
    }


    internal fun bindAccount(activity: Activity) {
        OmniAccountMainActivity.bind(activity, UNSPECIFIED_ACCOUNT_TYPE)
    }

    internal fun bindAccount(activity: Activity, accountType: Int) {
        LogUtils.d(TAG, "bind account with [ accountType = $accountType ]")

        BindEntryViewModel(
            BindEntryModel(),
            CoroutineScope(Dispatchers.IO),
            object : AccountApiCallback<User> {
                override fun onCancel() {
                    LogUtils.e(TAG, "onCancel() called")
                    callbackAccountCancelled()
                }

                override fun onError(
                    sdkError: Pair<Int, String>, channelError: Pair<Int, String>?
                ) {
                    LogUtils.e(TAG, "onError : [ $sdkError , $channelError ] called")
                    callbackAccountError(sdkError, channelError)
                }

                override fun onSuccess(result: User) {
                    LogUtils.d(TAG, "onSuccess(result: User) called")
                    callbackAccountResult(result)
                }
            }
        ).bindWithThirdPartyAccount(
            activity,
            accountType,
            ConfigUtil.accountTypeIdAndModuleNameMap[accountType] ?: ""
        )
    }

    //--------------------------------------------------------------------------
    private fun callbackLogoutCancelled() {
        // Each logout callback is answered at most once and then cleared, so a second result is
        // dropped.
        logoutResultCallback?.onCancel()

        logoutResultCallback = null
    }

    internal fun callbackLogoutFailed(
        sdkError: Pair<Int, String>,
        channelError: Pair<Int, String>? = null
    ) {
        logoutResultCallback?.onError(sdkError, channelError)

        logoutResultCallback = null
    }

    private fun callbackLogoutSucceeded() {
        logoutResultCallback?.onSuccess(Unit)

        logoutResultCallback = null
    }

    /**
     * login without specified account type
     */
    internal fun login(
        activity: Activity,
        user: User?
    ) {

        // With no requested type, the stored user is tried silently first. Otherwise the main
        // panel opens with type 0.
        if (user.canSilentTokenLogin())
            login(
                activity,
                OmniLoginType.TOKEN,
                lastLoggedInUser = user,
                noTypeMode = true
            )
        else
            OmniAccountMainActivity.login(
                activity,
                UNSPECIFIED_ACCOUNT_TYPE
            )
    }

    /**
     * login with specified [accountType]
     * , or channelAccountType determine its behavior
     */
    internal fun login(
        activity: Activity,
        user: User?,
        accountType: Int,
        channelAccountType: String? = null
    ) {
        // The silent token login is used only when the stored user's type equals the requested
        // type. For example, a stored type-3 user with a requested type 1 goes to a guest login
        // instead.
        if (user.canSilentTokenLogin() && accountType == user!!.type)
            login(
                activity,
                OmniLoginType.TOKEN,
                lastLoggedInUser = user
            )
        else when (accountType) {
            // Type 1 logs in as a guest directly and type 2 opens the main panel. Any other type
            // is a third-party login.
            OmniLoginType.GUEST -> login(activity, OmniLoginType.GUEST)
            OmniLoginType.EMAIL -> OmniAccountMainActivity.login(
                activity,
                OmniLoginType.EMAIL
            )
            else -> login(
                activity, accountType, channelAccountType
            )
        }
    }

    internal fun showLogoutGuestAccountWarningTips(
        activity: Activity, user: User
    ) {
        DialogUtil.showWarningDialog(activity, DialogParams(activity).apply {
            title = "omni_sg_account_warning_dialog_title"
            message = "omni_sg_account_guest_account_logged_out_tips"

            negativeBtnText = "omni_sg_account_guest_account_logged_out_continue_text"
            // The guest account is logged out even though it was not bound.
            negativeBtnClickAction = { dialog, _ ->
                // continue to log out the guest account
                logout(activity, user)
                dialog.cancel()
            }

            positiveBtnText = "omni_sg_account_bind_tips_bind_button_text"
            positiveBtnClickAction = { dialog, _ ->
                // open the bind account page
                bindAccount(activity, emptyMap(), object : AccountApiCallback<User> {
                    override fun onCancel() {
                        callbackLogoutFailed(OmniResponseCode.logoutFailed)
                    }

                    override fun onError(
                        sdkError: Pair<Int, String>, channelError: Pair<Int, String>?
                    ) {
                        callbackLogoutFailed(sdkError, channelError)
                    }

                    override fun onSuccess(result: User) {
                        // after bind succeeded, then perform logout
                        logout(activity, result)
                        dialog.cancel()
                    }
                })
            }

        })
    }

    // channel account logout
    @OmniSubscribe(eventType = "channel_account_logout")
    fun onChannelAccountLogout(isForceLogout: Boolean) {
        LogUtils.d(TAG, "AccountEventType.ChannelLogout posted: forceLogout = $isForceLogout")
        CoroutineScope(Dispatchers.IO).launch io@{
            // read local user info from db
            val user = UserDb().getLastLoggedInUser()

            if (user == null) {
                // for it's logged out now, just callback to project now
                OmniBus.postAccountProjectChannelLogout(isForceLogout)
                return@io
            }

            // log out this user, then remove it from db
            LogoutModel().also {
                // The user is deleted locally as soon as logout(user) returns.
                it.logout(user)
                UserDb().deleteUser(user)

                // The project receives the channel logout event both with and without a stored
                // user.
                OmniBus.postAccountProjectChannelLogout(isForceLogout)
            }
        }
    }
}
