/*
 * Checks that SentryTrack reports reach Sentry once the SDK's data switch turns it on. Each test
 * starts an Activity and has SdkServer serve the switch off and then on. It waits until
 * FunctionManager has applied both loads, so Sentry is enabled before anything is tracked. Tracked
 * exceptions, messages and events are then looked for among the bodies SdkServer received on
 * api/1/envelope, each matched by its own unique text.
 */
package com.velberia.shiyou.omnisdk.plugin.sentry

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.entity.EventData
import com.velberia.shiyou.omnisdk.core.entity.EventLevel
import com.velberia.shiyou.omnisdk.core.utils.SentryTrack
import com.velberia.shiyou.omnisdk.plugin.whale.DataTestApp
import com.velberia.shiyou.omnisdk.plugin.whale.waitFor
import com.velberia.shiyou.omnisdk.project.manager.FunctionManager
import io.sentry.Sentry
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.SdkServer

@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApp::class)
class SentryTrackTest {
    private lateinit var activity: Activity

    /** The data switch, as the SDK loads it at each start, with Sentry switched [on] or off. */
    private fun loadDataSwitch(on: Boolean) {
        // The server's answer is changed before the load starts, so that load picks up the new
        // value.
        SdkServer.setDataSwitch(1, on)
        val load = FunctionManager.instance.loadDataSwitch(activity)
        // takeIf turns a finished load into true and an unfinished one into null, so waitFor keeps
        // polling until the load job completes or its 15 s run out.
        waitFor("data switch") { load.isCompleted.takeIf { it } }
    }

    @Before
    fun start() {
        SdkServer.reset()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Off first, so Sentry starts afresh for this app whatever an earlier start left cached.
        loadDataSwitch(false)
        loadDataSwitch(true)
        assertTrue(Sentry.isEnabled())
    }

    /**
     * Returns the first received envelope body that contains the text, polling for up to 15 s; if
     * none arrives, the test fails with "timed out waiting for" and the text.
     */
    private fun envelope(text: String) =
        waitFor(text) { SdkServer.received("api/1/envelope").firstOrNull { it.contains(text) } }

    @Test
    fun trackedExceptionMessageAndEventReachTheDsn() {
        SentryTrack.trackException(IllegalStateException("boom-1"))
        SentryTrack.trackMessage("note-1", EventLevel.WARNING)
        SentryTrack.trackEvent("event-1", EventLevel.INFO, EventData().apply { tagMap["shop"] = "open" })
        envelope("boom-1")
        // Besides the message itself, the envelope carries the omni.channel.name tag with the
        // value uc.
        assertTrue(envelope("note-1").contains("\"omni.channel.name\":\"uc\""))
        assertTrue(envelope("event-1").contains("\"shop\":\"open\""))
    }

    @Test
    fun switchingTheDataSwitchOffShutsSentryDown() {
        loadDataSwitch(false)
        // Loading the switch a third time, now off, shuts Sentry down within the same process.
        assertFalse(Sentry.isEnabled())
    }

    @Test
    fun aCrashFromSdkCodeIsTaggedSdkRelated() {
        // The exception gets a single stack frame in the named class, so only that class name
        // decides whether it counts as coming from the SDK.
        fun crash(message: String, inClass: String) =
            RuntimeException(message).apply { stackTrace = arrayOf(StackTraceElement(inClass, "run", "Source.kt", 1)) }
        SentryTrack.trackException(crash("sdk-crash", "com.velberia.shiyou.omnisdk.project.SdkProject"))
        SentryTrack.trackException(crash("game-crash", "com.ZalneRix.UnityProject.MainActivity"))
        assertTrue(envelope("sdk-crash").contains("\"omni.sdk.related\":\"true\""))
        // A crash whose frame is outside the SDK's package gets no omni.sdk.related tag at all,
        // rather than a false one.
        assertFalse(envelope("game-crash").contains("omni.sdk.related"))
    }
}
