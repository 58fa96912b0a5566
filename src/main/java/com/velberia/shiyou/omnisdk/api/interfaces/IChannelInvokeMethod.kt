package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context

import androidx.annotation.NonNull

import com.velberia.shiyou.omnisdk.api.callback.ResultCallback
import com.velberia.shiyou.omnisdk.core.entity.SkuType

/**
 * 包描述：sdk 渠道相关接口
 */
interface IChannelInvokeMethod {

    /**
     * 上报游戏运行时事件
     */
    fun onSunitEvent(context: Context, @NonNull name: String)

    /**
     * QuerySkuDetails查询游戏内商品信息
     *
     * @param skuList sku列表
     * @param type    @SkuType的常量值
     * @see SkuType#INAPP
     * @see SkuType#SUBS
     * @deprecated 1.2.0 废弃, 使用skuType替换
     * 接入：此接口替换为同方法名的重载方法
     */
    @Deprecated(
        "1.2.0 废弃, 使用skuType替换",
        ReplaceWith("querySkuDetailsList(skusList, SkuType.INAPP, callback)")
    )
    /**
     * The Int type is the form before SkuType. Both overloads share a name and differ only in the
     * second parameter's type, so a call binds by whether it passes an Int or a SkuType. The
     * ReplaceWith always maps to SkuType.INAPP, so SUBS callers must change it by hand. skuList
     * may hold null entries.
     */
    fun querySkuDetailsList(
        @NonNull skuList: List<String?>,
        @NonNull type: Int,
        @NonNull callback: ResultCallback
    )

    /**
     * QuerySkuDetails查询游戏内商品信息
     *
     * @param skuList sku列表
     * @param skuType @SkuType的常量值
     * @see SkuType#INAPP
     * @see SkuType#SUBS
     */
    fun querySkuDetailsList(
        @NonNull skuList: List<String?>,
        @NonNull skuType: SkuType,
        @NonNull callback: ResultCallback
    )

    /**
     * 展示浮窗广告
     */
    fun showFloatAd(activity: Activity)

    /**
     * 关闭浮窗广告
     */
    fun closeFloatAd(activity: Activity)

    /**
     * 显示 badge ad
     */
    fun showRewardedBadgeView(@NonNull adId: String)
}
