/*
 * Declares payment: starting a purchase for a Product and restoring notifications from an
 * Activity.
 */
package com.velberia.shiyou.omnisdk.project.interfaces

import android.app.Activity
import com.velberia.shiyou.omnisdk.core.entity.Product

interface IPay {
    fun pay(activity: Activity, param: Product)

    fun restoreNotify(activity: Activity)
}
