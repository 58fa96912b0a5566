package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity

import androidx.annotation.NonNull

import com.velberia.shiyou.omnisdk.api.callback.PayNotifier
import com.velberia.shiyou.omnisdk.api.entity.Product

/**
 * 包描述：sdk 支付相关行为接口
 */
interface IPay {
    /**
     * 购买
     */
    fun pay(activity: Activity, @NonNull product: Product)

    /**
     * 注册支付逻辑结果回调
     */
    fun setPayNotifier(callback: PayNotifier)

    /**
     * 手动重试通知包
     */
    fun restoreNotify(activity: Activity)
}
