package com.velberia.shiyou.omnisdk.core.callback.inner

import y0.s0

/**
 * Login result: success gives a map, or reports cancel or an error.
 */
internal interface LoginCallback {

    fun onSuccess(loginInfo: Map<String, Any>)

    fun onCancel()

    fun onFailure(error: s0<Int, String>)
}
