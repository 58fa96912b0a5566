/*
 * Contract every plugin implements: the application lifecycle inherited from IApplicationLifeCycle
 * plus one method for each Activity callback. Each method takes the Activity the event came from,
 * so a plugin can serve several activities.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.velberia.shiyou.omnisdk.core.interfaces.IApplicationLifeCycle

/**
 * Application and Activity lifecycle every plugin receives.
 */
interface IPlugin : IApplicationLifeCycle {
    /**
     * savedInstanceState is null on a first creation, as in Activity.onCreate.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)
    fun onRestart(activity: Activity)
    fun onStart(activity: Activity)
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
    fun onStop(activity: Activity)
    fun onDestroy(activity: Activity)
    fun onSaveInstanceState(activity: Activity, outState: Bundle)
    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle)
    fun onBackPressed(activity: Activity)
    /**
     * intent is nullable because a result can come back with no data.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?)
    fun onNewIntent(activity: Activity, intent: Intent?)
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration)
    /**
     * grantResults matches permissions index by index, each entry being
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    )
    /**
     * Returns Boolean like Activity.onKeyDown, where true means the key event was handled.
     */
    fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean
}
