/*
 * Declares load, show and readiness checks for interstitial, reward and banner ads keyed by adId;
 * loads report through AdLoadCallback and shows through AdShowCallback, while only banners need an
 * Activity and can be hidden.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.velberia.shiyou.omnisdk.core.callback.inner.AdLoadCallback
import com.velberia.shiyou.omnisdk.core.callback.inner.AdShowCallback

interface IAd {
    fun loadInterstitial(context: Context, adId: String, callback: AdLoadCallback)
    fun showInterstitial(context: Context, adId: String, callback: AdShowCallback)
    /**
     * Readiness checks take untyped varargs, so callers and implementations must agree on the
     * arguments they pass.
     */
    fun isInterstitialReady(vararg param: Any): Boolean
    fun loadReward(context: Context, adId: String, callback: AdLoadCallback)
    fun showReward(context: Context, adId: String, callback: AdShowCallback)
    fun isRewardReady(vararg param: Any): Boolean
    fun loadBanner(activity: Activity, adId: String, callback: AdLoadCallback)
    fun showBanner(activity: Activity, adId: String, gravity: Int, container: ViewGroup?,
        callback: AdShowCallback)
    fun isBannerReady(vararg param: Any): Boolean
    fun hideBanner(activity: Activity, adId: String)
}
