package com.velberia.shiyou.omnisdk.core.callback.inner

import y0.s0

/**
 * Bind result: success gives account and extra maps, or reports cancel or an error.
 */
internal interface BindAccountCallback {
    fun onSuccess(
        accountInfo: Map<String, Any>,
        extraInfo: Map<String, Any>
    )

    fun onCancel()

    fun onFailure(error: s0<Int, String>)
}
