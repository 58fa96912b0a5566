/*
 * Bind-account outcome: two maps on success, none on cancel, an Int-String pair on failure.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

interface BindAccountCallback {
    fun onSuccess(
        accountInfo: Map<String, Any>,
        extraInfo: Map<String, Any>
    )

    fun onCancel()

    fun onFailure(error: Pair<Int, String>)
}
