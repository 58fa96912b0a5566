package com.velberia.shiyou.omnisdk.core.config

/**
 * Channel functions asked about through isSupported(name); SINGLETON_* are done by the channel
 * alone, INTEGRATED_* together with the SDK.
 */
enum class ChannelFunctionName {
    SINGLETON_LOGIN,
    SINGLETON_PAY,
    SINGLETON_SHARE,
    INTEGRATED_LOGIN,
    INTEGRATED_PAY,
    INTEGRATED_SHARE,
    SWITCH_ACCOUNT,
}
