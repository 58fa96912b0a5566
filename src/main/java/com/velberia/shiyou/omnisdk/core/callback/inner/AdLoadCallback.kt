package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Outcome of loading the ad named by adId; failures carry a Pair of Int and String.
 */
interface AdLoadCallback {
    fun onLoadSucceed(
        adId: String,
        adInfo: String
    )

    fun onLoadFailed(
        adId: String,
        error: Pair<Int, String>
    )
}
