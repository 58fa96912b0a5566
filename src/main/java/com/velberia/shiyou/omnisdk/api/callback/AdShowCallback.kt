package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 广告显示回调
 */
interface AdShowCallback {

    /**
     * 广告展示成功
     *
     * @param adId 广告位ID
     * @param detail 广告展示成功的详情
     */
    fun onShownSucceed(adId: String, detail: String)

    /**
     * 广告展示失败
     *
     * @param adId 广告位ID
     * @param error 错误信息
     */
    fun onShowFailed(adId: String, error: Pair<Int, String>)

    /**
     * 广告被点击
     *
     * @param adId 广告位ID
     * @param detail 广告被点击的详情
     */
    fun onClicked(adId: String, detail: String)

    /**
     * 广告关闭
     *
     * @param adId 广告位ID
     * @param detail 广告关闭的详情
     */
    fun onClosed(adId: String, detail: String)

    /**
     * 离开广告页面
     *
     * @param adId 广告位ID
     * @param detail 离开页面的详情
     */
    fun onLeaveActivity(adId: String, detail: String)

    /**
     * 广告奖励
     *
     * @param adId 广告位ID
     * @param detail 广告奖励详情
     * @param reward 广告奖励
     */
    fun onHaveRewarded(adId: String, detail: String, reward: String)
}
