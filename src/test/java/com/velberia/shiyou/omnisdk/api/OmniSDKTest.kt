/*
 * Tests the OmniSDK facade on the ApiTestApp doubles. Calls go in through OmniSDK.instance, and
 * each test checks what the recording channel or data plugin logged, what its callbacks received,
 * or what the config supplies. The channel and dataPlugin getters look the doubles up again on
 * every access.
 */
package com.velberia.shiyou.omnisdk.api

import android.app.Activity
import android.provider.Settings
import com.ZalneRix.UnityProject.MainActivity
import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.AdShowCallback
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier
import com.velberia.shiyou.omnisdk.api.callback.ResponseCallback
import com.velberia.shiyou.omnisdk.api.entity.RoleInfo
import com.velberia.shiyou.omnisdk.api.entity.UserInfo
import com.velberia.shiyou.omnisdk.api.utils.OmniUtils
import com.velberia.shiyou.omnisdk.basic.build.SDK_VERSION
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.User
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.project.manager.AccountManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = ApiTestApp::class)
class OmniSDKTest {
    private val sdk = OmniSDK.instance
    /**
     * A ClassCastException here means the app's config did not install the recording channel.
     */
    private val channel get() = ChannelManager.instance.channel as RecordingChannel
    private val dataPlugin get() = PluginManager.instance.getPlugin("recorder") as RecordingDataPlugin

    @Test
    fun appStartReportsInitResultToInitNotifier() {
        // Counted down by onSuccess; await returns false if five seconds pass first.
        val result = CountDownLatch(1)
        sdk.setInitNotifier(object : InitNotifier {
            override fun onSuccess() = result.countDown()
            override fun onFailure(reason: String) {}
        })
        // The game's activity forwards its onCreate.
        sdk.onCreate(Robolectric.buildActivity(Activity::class.java).setup().get(), null)
        assertTrue(result.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun activityLifecycleReachesChannelAndDataPlugins() {
        // MainActivity runs through its whole lifecycle; both recorders must see the six calls in
        // this order and nothing else.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        val expected = listOf("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy")
        assertEquals(expected, channel.calls)
        assertEquals(expected, dataPlugin.calls)
    }

    @Test
    fun infoComesFromTheConfig() {
        assertEquals(SDK_VERSION, sdk.getSDKVersion())
        assertEquals("10001", sdk.getAppId())
        assertEquals("10", sdk.getChannelId())
        assertEquals("uc", sdk.getChannelName())
        // The cps name matches the channel name.
        assertEquals("uc", sdk.getCpsName(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun dataReportsReachDataPluginsAndChannel() {
        val role = RoleInfo(roleId = "r1", roleLevel = "12")
        sdk.onCreateRole(role)
        sdk.onEnterGame(role)
        sdk.onRoleLevelUp(role)
        sdk.onEvent(role, "open_shop", "shop", 3, "{}")
        val roleCalls = listOf("onCreateRole:r1", "onEnterGame:r1", "onRoleLevelUp:12")
        // Only the data plugin logs onEvent; the channel double has no override that records it,
        // so its list holds just the three role calls.
        assertEquals(roleCalls + "onEvent:open_shop:3", dataPlugin.calls)
        assertEquals(roleCalls, channel.calls)
    }

    @Test
    fun omniUtilsParsesUserInfo() {
        // A finished login leaves this user in the account manager.
        val loggedIn = AccountManager::class.java.getDeclaredField("user").apply { isAccessible = true }
        loggedIn.set(AccountManager.instance, User("42", cpUid = "10001_42", type = 1, tokenId = "t", showName = "Ann"))
        try {
            val json = sdk.getUserInfo()!!
            val user = OmniUtils.parseUserInfo(json)!!
            assertEquals("42", user.uid)
            assertEquals("10001_42", user.cpUid)
            assertEquals("t", user.tokenId)
            assertFalse(user.isRelated)
            assertEquals("Ann", OmniUtils.getValue(json, "showName", ""))
            assertEquals("42", OmniUtils.toMap(json)["uid"])
            // The JSON is wrapped in brackets so that fromJson parses it as a one-element list.
            assertEquals("42", OmniUtils.fromJson<UserInfo>("[$json]")!![0]!!.uid)
        } finally {
            // Reset in finally so a failed assertion does not leave a logged-in user for other
            // tests.
            loggedIn.set(AccountManager.instance, null)
        }
    }

    @Test
    fun scoreDialogUserCenterAndSettingsPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var failure: Pair<Int, String>? = null
        sdk.showScoreDialog(activity, object : ResponseCallback {
            override fun onSuccess() {}
            override fun onFailure(error: Pair<Int, String>) { failure = error }
        })
        // The UC build's channel does not offer the score dialog.
        assertEquals(OmniResponseCode.methodNoSupport.first, failure?.first)
        sdk.openUserCenter(activity)
        assertTrue(channel.calls.contains("openUserCenter"))
        sdk.openApplicationDetailsSettings(activity)
        // openApplicationDetailsSettings starts an intent whose data is "package:" plus the app's
        // package name.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:${activity.packageName}", intent.dataString)
    }

    @Test
    fun adsAreForwardedToTheChannel() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        sdk.loadRewardAd(activity, "reward-1", object : AdLoadCallback {
            override fun onLoadSucceed(adId: String, detail: String) { events += "loaded:$adId:$detail" }
            override fun onLoadFailed(adId: String, error: Pair<Int, String>) {}
        })
        sdk.showInterstitialAd(activity, "inter-1", object : AdShowCallback {
            override fun onShownSucceed(adId: String, detail: String) {}
            override fun onShowFailed(adId: String, error: Pair<Int, String>) { events += "failed:$adId:${error.first}" }
            override fun onClicked(adId: String, detail: String) {}
            override fun onClosed(adId: String, detail: String) {}
            override fun onLeaveActivity(adId: String, detail: String) {}
            override fun onHaveRewarded(adId: String, detail: String, reward: String) {}
        })
        // Both callbacks ran synchronously: the load carries the double's "recorder" detail and
        // the show failure carries its code 7.
        assertEquals(listOf("loaded:reward-1:recorder", "failed:inter-1:7"), events)
        // True because the id matches what RecordingChannel.isBannerReady checks for.
        assertTrue(sdk.isBannerAdReady("banner-1"))
        sdk.hideBannerAd(activity, "banner-1")
        assertTrue(channel.calls.contains("hideBanner:banner-1"))
    }
}
