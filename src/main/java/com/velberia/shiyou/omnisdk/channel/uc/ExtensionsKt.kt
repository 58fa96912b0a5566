@file:JvmName("ExtensionsKt")

package com.velberia.shiyou.omnisdk.channel.uc

import cn.gundam.sdk.shell.open.UCOrientation

import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * Only an omniOrientation of 1 gives landscape; every other value, including unset, gives
 * portrait.
 */
val ucGameOrientation: UCOrientation
    get() = if (SDKInfo.omniOrientation == 1) UCOrientation.LANDSCAPE else UCOrientation.PORTRAIT

val ucGameId: Int
    get() = SDKInfo.omniChannelAppId.toSafeInt(0)
