package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Result with no payload on success; failures carry a Pair of Int and String.
 */
interface ResponseCallback {

    fun onSuccess()

    fun onFailure(error: Pair<Int, String>)
}
