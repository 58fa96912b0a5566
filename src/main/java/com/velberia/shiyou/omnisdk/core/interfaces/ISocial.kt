/*
 * Declares social info and friend queries plus an invite keyed by an event string; all three need
 * an Activity and report through ResultCallback.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.callback.inner.ResultCallback

interface ISocial {
    fun getSocialInfo(activity: Activity, callback: ResultCallback)
    fun getFriendInfo(activity: Activity, callback: ResultCallback)
    fun invite(activity: Activity, event: String, callback: ResultCallback)
}
