package com.velberia.shiyou.omnisdk.api.interfaces

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import androidx.annotation.NonNull
import androidx.annotation.Nullable

import com.velberia.shiyou.omnisdk.api.callback.AdLoadCallback
import com.velberia.shiyou.omnisdk.api.callback.AdShowCallback

/**
 * 包描述：sdk 广告相关行为接口
 */
interface IAd {
    /**
     * 加载激励广告
     */
    fun loadRewardAd(context: Context, @NonNull adId: String, callback: AdLoadCallback)

    /**
     * 加载插屏广告
     */
    fun loadInterstitialAd(context: Context, @NonNull adId: String, callback: AdLoadCallback)

    /**
     * 展示激励广告
     */
    fun showRewardAd(context: Context, @NonNull adId: String, callback: AdShowCallback)

    /**
     * 展示插屏广告
     */
    fun showInterstitialAd(context: Context, @NonNull adId: String, callback: AdShowCallback)

    /**
     *  是否激励广告加载好了
     */
    fun isRewardAdReady(vararg args: Any): Boolean

    /**
     *  是否插屏广告加载好了
     */
    fun isInterstitialAdReady(vararg args: Any): Boolean

    /**
     * 加载 banner 广告
     */
    fun loadBannerAd(activity: Activity, @NonNull adId: String, callback: AdLoadCallback)

    /**
     * 展示 banner 广告
     */
    fun showBannerAd(activity: Activity, @NonNull adId: String, mode: Int, @Nullable container: ViewGroup?, callback: AdShowCallback)

    /**
     * banner 广告是否加载好了
     */
    fun isBannerAdReady(vararg args: Any): Boolean

    /**
     * 关闭 banner 广告
     */
    fun hideBannerAd(activity: Activity, @NonNull adId: String)
}
