/*
 * Declares payment entry points: pay runs a Product with its Order from an Activity, while payApi
 * needs only a Context.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Context
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product

interface IPay {
    fun pay(activity: Activity, product: Product, order: Order)

    // 启动支付Api页面
    fun payApi(context: Context)
}
