package com.velberia.shiyou.omnisdk.core.callback.inner

/**
 * Answer to an exit request: true when the channel has handled the exit itself.
 */
interface ExitCallback {

    fun onExit(exit: Boolean)
}
