/*
 * Mirrors Activity callbacks so an implementation can hook lifecycle, saved state, results, new
 * intents, configuration, permission and key events, each receiving the originating Activity
 * first.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

interface IActivityLifeCycle {
    /**
     * savedInstanceState is nullable here, unlike the non-null Bundle given to
     * onRestoreInstanceState.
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

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?)

    fun onNewIntent(activity: Activity, intent: Intent?)
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration)
    fun onRequestPermissionsResult(activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray)
    /**
     * This is the only method that returns a value; the Boolean tells the caller whether the key
     * event was consumed.
     */
    fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent?): Boolean
}
