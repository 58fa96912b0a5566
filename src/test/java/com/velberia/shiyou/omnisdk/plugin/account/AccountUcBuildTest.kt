package com.velberia.shiyou.omnisdk.plugin.account

import android.app.Activity
import android.app.Application
import com.velberia.shiyou.omnisdk.api.OmniSDK
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.SdkServer

/**
 * The UC build: the UC channel does the login, the account plugin exchanges its token on the SDK
 * server. (The instrumentation config names a package that holds no class: it only gives this
 * class a sandbox of its own, so the SDK's singletons start from this config.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["com.velberia.shiyou.omnisdk.plugin.account.ucbuild"])
class AccountUcBuildTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifier = RecordingNotifier()
    private lateinit var game: Activity

    @Before
    fun setUp() {
        AccountSdk.boot(app, ucChannel = true)
        game = AccountSdk.gameActivity(app, notifier)
    }

    @After
    fun tearDown() = OmniSDK.instance.onDestroy(game)

    @Test
    fun channelLoginThenTokenLoginThenLogout() {
        OmniSDK.instance.login(game, emptyMap())
        waitFor("the channel login") { "login" in notifier.events }
        val user = JSONObject(OmniSDK.instance.getUserInfo()!!)
        assertEquals(UC_ACCOUNT_TYPE, user.getInt("type"))
        assertEquals(UC_ACCOUNT_TYPE.toString(), SdkServer.requests("uchannel/auth/login")[0].params()["app_type"])

        // the next login uses the saved token, not the channel
        notifier.events.clear()
        pastTheClickGuard()
        OmniSDK.instance.login(game, emptyMap())
        waitFor("the token login") { "login" in notifier.events }
        assertEquals(1, SdkServer.requests("uchannel/auth/login").size)
        assertEquals(user.getString("token"), SdkServer.requests("uout/info/get")[0].params()["access_token"])
        assertEquals(user.getString("uid"), JSONObject(OmniSDK.instance.getUserInfo()!!).getString("uid"))

        OmniSDK.instance.logout(game)
        waitFor("the logout") { "logout" in notifier.events }
        assertNull(OmniSDK.instance.getUserInfo())
        assertEquals(1, SdkServer.requests("uout/auth/logout").size)
    }

    @Test
    fun accountModesAndBindOfTheUcBuild() {
        assertEquals(1, OmniSDK.instance.getAccountMode(game))
        assertEquals(0, OmniSDK.instance.getSwitchAccountMode(game))
        assertEquals(0, OmniSDK.instance.getBindAccountMode(game))

        OmniSDK.instance.bindAccount(game, emptyMap())
        waitFor("the bind failure") { "failure:BIND" in notifier.events }
        assertEquals(501, notifier.lastError!!.first)
    }
}
