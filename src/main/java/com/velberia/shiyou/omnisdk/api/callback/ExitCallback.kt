package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 退出游戏的回调
 */
interface ExitCallback {

    /**
     * @param exit false: 立即退出游戏; true: 由游戏自己展示退出界面
     */
    fun onExit(exit: Boolean)
}
