package com.velberia.shiyou.omnisdk.project.entity

/**
 * modeValue is what getAccountMode, getSwitchAccountMode and getBindAccountMode return; one number
 * means the same mode in all three (0 none, 1 channel only, 2 channel and SDK, 3 SDK only).
 */
enum class SwitchAccountMode(val modeValue: Int) {
    NONE(0), CHANNEL_SINGLETON(1), CHANNEL_AND_SDK_INTEGRATED(2), SDK_SINGLETON(3)
}
