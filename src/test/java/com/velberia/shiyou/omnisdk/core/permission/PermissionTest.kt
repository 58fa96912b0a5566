/*
 * Tests PermissionHelper status lookups and a full request through PermissionManager, using
 * Robolectric shadows. A granted permission reports status 0, and never-asked or unknown ones
 * report UnApply. The request test parses a JSON request and lets the plain Activity start
 * PermissionActivity. It then answers the system request with one grant and one denial. Finally it
 * checks the callback's triple, that the screen finishes, and that the denied permission
 * afterwards reads as DeniedForever48.
 */
package com.velberia.shiyou.omnisdk.core.permission

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import com.google.gson.Gson
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.inline.EventManager
import com.velberia.shiyou.omnisdk.core.manager.PermissionManager
import com.velberia.shiyou.omnisdk.core.permission.callback.RequestCallback
import com.velberia.shiyou.omnisdk.core.permission.entity.PermissionRequestModel
import com.velberia.shiyou.omnisdk.core.permission.ui.PermissionActivity
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// A plain Application: core is tested without the game's start-up running first.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the Activity through create, start and resume, so the helpers get a live
     * Activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun grantedStateAndNeverAskedState() {
        // Grants on the application shadow, which the Activity's permission checks read.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)

        // A granted permission is compared through its status field, which must be 0.
        assertEquals(0, PermissionHelper.getPermissionGrantedStatus(activity, Manifest.permission.CAMERA).status)
        // READ_CONTACTS was never granted or denied, so it reads as never asked.
        assertEquals(
            PermissionStatus.UnApply,
            PermissionHelper.getPermissionGrantedStatus(activity, Manifest.permission.READ_CONTACTS)
        )
    }

    @Test
    fun unknownPermissionReadsAsNeverAsked() {
        // A permission name the platform does not know gets the same never-asked status rather
        // than an error.
        assertEquals(
            PermissionStatus.UnApply,
            PermissionHelper.getPermissionGrantedStatus(activity, "com.example.permission.UNKNOWN")
        )
    }

    @Test
    fun jsonRequestEndsInGrantedAndDeniedResult() {
        // Inits the bus only when the internal_permission_result event is not registered yet, so a
        // later test in the same sandbox does not init it again.
        if (EventManager.get("internal_permission_result") == null) OmniBus.init()
        // timeLimit 48 matches the 48-hour window in the comment below. Both permissions sit in
        // one group, so they are asked together.
        val json = """{"showDialog":false,"timeLimit":48,"permissions":[{"group":
            ["android.permission.CAMERA","android.permission.RECORD_AUDIO"]}]}"""
        // A blocking queue lets the test wait for the callback with a timeout instead of assuming
        // it has already run.
        val results = LinkedBlockingQueue<Triple<Boolean, List<String>, List<String>>>()
        PermissionManager.requestPermissions(
            activity, Gson().fromJson(json, PermissionRequestModel::class.java), object : RequestCallback {
                override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
                    // Stores the triple exactly as the callback reports it.
                    results.put(Triple(allGranted, grantedList, deniedList))
                }
            }, internal = true
        )

        // A plain Activity hands the request to PermissionActivity; the user allows one, denies one.
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        // Idling the main looper lets PermissionActivity make its request, so
        // lastRequestedPermission is set.
        shadowOf(Looper.getMainLooper()).idle()
        // Holds the request code and permission list the screen passed to the system.
        val asked = shadowOf(screen).lastRequestedPermission
        // Also grants CAMERA on the shadow, so later checks agree with the result passed next.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        // Answers with the screen's own request code and permissions, mapping CAMERA to granted
        // and every other one to denied.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, asked.requestedPermissions.map {
            if (it == Manifest.permission.CAMERA) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }.toIntArray())
        // Lets the result handling posted to the main looper run, so the callback fires and the
        // screen finishes.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            Triple(false, listOf(Manifest.permission.CAMERA), listOf(Manifest.permission.RECORD_AUDIO)),
            results.poll(5, TimeUnit.SECONDS)
        )
        // Once the result is delivered, the permission screen closes itself.
        assertTrue(screen.isFinishing)
        // The denial is recorded, so within the 48 hours the permission is not asked again.
        assertEquals(
            PermissionStatus.DeniedForever48,
            PermissionHelper.getPermissionGrantedStatus(activity, Manifest.permission.RECORD_AUDIO)
        )
    }
}
