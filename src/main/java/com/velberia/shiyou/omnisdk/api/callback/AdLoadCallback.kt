package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 广告加载回调
 */
interface AdLoadCallback {

    /**
     * 加载成功
     *
     * @param adId 广告位ID
     * @param detail 广告加载成功的详情
     */
    fun onLoadSucceed(adId: String, detail: String)

    /**
     * 加载失败
     *
     * @param adId 广告位ID
     * @param error 错误信息
     */
    fun onLoadFailed(adId: String, error: Pair<Int, String>)
}
