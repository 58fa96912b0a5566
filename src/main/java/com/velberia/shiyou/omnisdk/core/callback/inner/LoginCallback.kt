/*
 * Login outcome: info map, cancel, or an Int-String error pair.
 */
package com.velberia.shiyou.omnisdk.core.callback.inner

interface LoginCallback {

    fun onSuccess(loginInfo: Map<String, Any>)

    fun onCancel()

    fun onFailure(error: Pair<Int, String>)
}
