package com.velberia.shiyou.omnisdk.core.callback.inner

import y0.s0

/**
 * Outcome of loading the ad named by adId; failures carry an s0 of Int and String.
 */
internal interface AdLoadCallback {
    fun onLoadSucceed(
        adId: String,
        adInfo: String
    )

    fun onLoadFailed(
        adId: String,
        error: s0<Int, String>
    )
}
