package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 模拟器检测之后的回调
 */
interface EmulatorCallback {

    /**
     * 检测结果
     *
     * @param info 检测结果详情，可能为空
     */
    fun onEmulator(info: String?)
}
