package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Events for showing the ad named by adId; failures carry a Pair of Int and String, and rewards get
 * a separate rewardInfo.
 */
interface AdShowCallback {

    /**
     * 成功播放
     */
    fun onShownSucceed(
        adId: String,
        adInfo: String
    )

    /**
     * 播放失败
     */
    fun onShowFailed(
        adId: String,
        error: Pair<Int, String>
    )

    /**
     * 点击广告
     */
    fun onClicked(
        adId: String,
        adInfo: String
    )

    /**
     * 关闭广告
     */
    fun onClosed(
        adId: String,
        adInfo: String
    )

    /**
     * 离开当前应用
     */
    fun onLeaveActivity(
        adId: String,
        adInfo: String
    )

    /**
     * 发放奖励
     */
    fun onHaveRewarded(
        adId: String,
        adInfo: String,
        rewardInfo: String
    )
}
