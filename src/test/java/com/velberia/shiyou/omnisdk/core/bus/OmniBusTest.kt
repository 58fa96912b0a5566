/*
 * Checks that OmniBus delivers a posted event to its subscriber with the payload intact, using the
 * internal permission result. PermissionManager subscribes during an internal request, and
 * postPermissionResult then reaches the same RequestCallback. Results pass through a blocking
 * queue polled with a five-second limit, so the test does not depend on which thread the bus
 * delivers on.
 */
package com.velberia.shiyou.omnisdk.core.bus

import android.app.Activity
import android.app.Application
import com.velberia.shiyou.omnisdk.core.bus.entity.postPermissionResult
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.manager.PermissionManager
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionRequestModel
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: core is tested without the game's start-up running first.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OmniBusTest {

    @Test
    fun postedEventRunsSubscribedHandlerWithPayload() {
        // The table is process-wide: fill it once, as the app does at start-up.
        if (EventManager.get("internal_permission_result") == null) OmniBus.init()
        // A fully set up activity is passed to requestPermissions.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val results = LinkedBlockingQueue<Triple<Boolean, List<String>, List<String>>>()
        val callback = object : RequestCallback {
            override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                results.put(Triple(allGranted, grantedList, deniedList))
            }
        }
        // An internal request with nothing to ask answers at once and subscribes PermissionManager.
        PermissionManager.requestPermissions(activity, PermissionRequestModel(), callback, internal = true)
        // The first result is the immediate all-granted answer with empty lists; it must be taken
        // before the posted result is checked.
        assertEquals(Triple(true, emptyList<String>(), emptyList<String>()), results.poll(5, TimeUnit.SECONDS))

        // The posted values differ from that first answer (false, one granted, one denied), so the
        // second poll can only match a delivery through the bus.
        OmniBus.postPermissionResult(false, listOf("a"), listOf("b"), internal = true)

        assertEquals(Triple(false, listOf("a"), listOf("b")), results.poll(5, TimeUnit.SECONDS))
    }
}
