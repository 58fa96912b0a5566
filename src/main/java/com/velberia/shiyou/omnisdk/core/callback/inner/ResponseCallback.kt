package com.velberia.shiyou.omnisdk.core.callback.inner

import y0.s0

/**
 * Result with no payload on success; failures carry an s0 of Int and String.
 */
internal interface ResponseCallback {

    fun onSuccess()

    fun onFailure(error: s0<Int, String>)
}
