/*
 * Lists host-Activity lifecycle and input hooks that pass on each Activity callback's arguments.
 * The Activity itself is the first argument, so one implementation can serve several activities.
 */
package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

/**
 * 包描述：当前 activity 生命周期相关
 */
interface IActivityLifeCycle {
    /**
     * The Intent is nullable, as Activity.onActivityResult may deliver no data.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)
    fun onStart(activity: Activity)
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
    fun onStop(activity: Activity)
    fun onDestroy(activity: Activity)
    fun onRestart(activity: Activity)
    fun onSaveInstanceState(activity: Activity, outState: Bundle)
    fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle)
    fun onBackPressed(activity: Activity)
    /**
     * Following Activity.onKeyDown, true means the key event was handled.
     */
    fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean
    fun onNewIntent(activity: Activity, intent: Intent?)
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration)
    /**
     * Non-null elements, as Activity.onRequestPermissionsResult hands them over.
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    )
}
