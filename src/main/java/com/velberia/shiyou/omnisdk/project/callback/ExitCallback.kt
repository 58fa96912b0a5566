package com.velberia.shiyou.omnisdk.project.callback

/**
 * Exit result. exit true means the game shows its own exit UI; false means the exit was confirmed
 * by the channel or the SDK dialog.
 */
interface ExitCallback {
    fun onExit(exit: Boolean)
}
