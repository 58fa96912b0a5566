package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Success carries a String result; failures carry a Pair of Int and String.
 */
interface ResultCallback {

    fun onSuccess(result: String)

    fun onFailure(error: Pair<Int, String>)
}
