/*
 * Declares sharing a ShareParam from an Activity, with the outcome reported through a
 * ResponseCallback.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.entity.ShareParam

interface IShare {
    fun share(activity: Activity, param: ShareParam, callback: ResponseCallback)
}
