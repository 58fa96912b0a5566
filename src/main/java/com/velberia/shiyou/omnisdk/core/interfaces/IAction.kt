/*
 * Declares exit, user-center and score-dialog actions; exit needs an Activity and reports through
 * an ExitCallback, and the dialog answers through a ResponseCallback.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Context
import com.velberia.shiyou.omnisdk.core.callback.inner.ExitCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback

interface IAction {
    fun onExit(activity: Activity, callback: ExitCallback)
    fun openUserCenter(context: Context)
    fun showScoreDialog(context: Context, callback: ResponseCallback)
}
