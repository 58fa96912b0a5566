package com.velberia.shiyou.omnisdk.core.callback.inner

import y0.s0

/**
 * Success carries a String result; failures carry an s0 of Int and String.
 */
internal interface ResultCallback {

    fun onSuccess(result: String)

    fun onFailure(error: s0<Int, String>)
}
