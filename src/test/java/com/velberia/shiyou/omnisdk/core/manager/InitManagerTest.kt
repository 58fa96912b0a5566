/*
 * Tests SDK start-up. InitManager reads the bundled project config, and initWithConfig loads
 * channels and plugins by class name from a given config. It also covers the privacy-text fetch
 * against a MockWebServer, that fetch's failure path, and a config with no support value. The
 * results land in singletons: InitManager, ChannelManager, PluginManager, UrlManager and SDKInfo.
 * Each test therefore asserts on them right after its own start-up call. The mock server is shut
 * down after every test.
 */
package com.velberia.shiyou.omnisdk.core.manager

import android.app.Application
import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils
import com.velberia.shiyou.omnisdk.core.TestChannel
import com.velberia.shiyou.omnisdk.core.TestPlugin
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.getOmniPrivacyContent
import com.velberia.shiyou.omnisdk.core.getProjectFile
import com.velberia.shiyou.omnisdk.core.hasOmniPrivacy
import com.velberia.shiyou.omnisdk.core.initWithConfig
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.setHasOmniPrivacy
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

// A plain Application: core is tested without the game's start-up running first.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InitManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A fresh server per test instance; tests that use it enqueue their response before start-up,
     * so the privacy request finds one waiting.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun loadsBundledConfigAtStartUp() {
        // init suspends; runBlocking makes start-up finish before any assertion runs.
        runBlocking { InitManager.instance.init(context) }

        val bundled = context.assets.open("shiyou/project_config.json").reader().readText()
        // The project file written at start-up must hold exactly the text of the bundled asset.
        assertEquals(bundled, getProjectFile(context).readText())
        assertEquals("10001", SDKInfo.omniAppId)
        assertEquals(SupportPlatform.OMNI_CN, InitManager.instance.supportPlatform)
        assertEquals("http://127.0.0.1:18090/pay/sdk/create-order/uc/10001", UrlManager.instance.sdkUrl.pay.order)
    }

    @Test
    fun loadsChannelPluginsAndPrivacyByConfig() {
        server.enqueue(MockResponse().setBody("""{"data":{"title":"Terms","content":"<p>text</p>"},"desc":"","err":0}"""))
        val host = server.url("/").toString()
        // The fourth argument is the privacy URL; start-up requests it, which takeRequest checks
        // below.
        initWithConfig(context, "sg", host, server.url("/privacy").toString())

        assertTrue(ChannelManager.instance.channel is TestChannel)
        assertTrue(PluginManager.instance.getPlugin("test") is TestPlugin)
        assertEquals(3, PluginManager.instance.accountPlugins["test"]?.first)
        assertEquals("${host}uout/auth/android/device", UrlManager.instance.sdkUrl.account.guestLogin)
        // The first and third arguments are keys and the second is the default: "sdk_absent" is
        // missing, so the value of "sdk_channel_id", "10", comes back.
        assertEquals("10", SDKInfo.getValue("sdk_absent", "fallback", "sdk_channel_id"))
        // Both keys missing, so the default "fallback" is returned.
        assertEquals("fallback", SDKInfo.getValue("sdk_absent", "fallback", "sdk_also_absent"))
        // takeRequest yields the request the privacy fetch made, so its path equals the privacy
        // URL's path.
        assertEquals("/privacy", server.takeRequest().path)
        assertTrue(SharePreferenceUtils.hasOmniPrivacy(context))
        // The stored text puts the title in a centred h1 inside a paragraph, then the server's
        // content: title "Terms" and content "<p>text</p>" give this string.
        assertEquals(
            "<p><h1 style=\"text-align:center\">Terms</h1></p><p>text</p>",
            SharePreferenceUtils.getOmniPrivacyContent(context)
        )
    }

    @Test
    fun theChannelThatLoadsBringsItsOwnConfig() {
        // The first entry names a class that does not exist; load moves on to the next entry
        // instead of failing, and keeps the model of the channel whose class loaded.
        ChannelManager.instance.load(listOf(
            ChannelEntity("gone", "com.example.MissingChannel", "", "", "1.0"),
            ChannelEntity("uc", TestChannel::class.java.name, "", "", "1.0")
        ))
        assertEquals("uc", ChannelManager.instance.model!!.channel_name)
    }

    @Test
    fun failedPrivacyFetchClearsPrivacyAndStartUpGoesOn() {
        // Privacy is marked present beforehand, so the assertion below shows that the failed fetch
        // cleared it, not that it was never set.
        SharePreferenceUtils.setHasOmniPrivacy(context, true)
        server.enqueue(MockResponse().setResponseCode(500))
        initWithConfig(context, "xg", server.url("/").toString(), server.url("/privacy").toString())

        assertFalse(SharePreferenceUtils.hasOmniPrivacy(context))
        // Start-up still sets the platform from "xg" after the 500 response.
        assertEquals(SupportPlatform.XG, InitManager.instance.supportPlatform)
    }

    @Test
    fun configWithoutSupportStopsStartUp() {
        // A null support value makes initWithConfig throw a NullPointerException.
        assertThrows(NullPointerException::class.java) {
            initWithConfig(context, null, server.url("/").toString())
        }
    }
}
