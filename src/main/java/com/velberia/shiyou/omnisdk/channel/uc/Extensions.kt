package com.velberia.shiyou.omnisdk.channel.uc

import cn.gundam.sdk.shell.open.UCOrientation

import com.velberia.shiyou.omnisdk.basic.toSafeInt
import com.velberia.shiyou.omnisdk.core.config.SDKInfo

/**
 * Only an omniOrientation of 1 gives landscape; 1 is also what an unset `sdk_orientation` gives.
 * Every other value gives portrait.
 */
val ucGameOrientation: UCOrientation
    get() = if (SDKInfo.omniOrientation == 1) UCOrientation.LANDSCAPE else UCOrientation.PORTRAIT

val ucGameId: Int
    get() = SDKInfo.omniChannelAppId.toSafeInt(0)

/**
 * The UC account id a uid text names: the text itself, trimmed; a missing value (blank, or the
 * text "null" a template makes of one) names none and gives "".
 */
fun String.toChannelAccountUid(): String = trim().takeUnless { it == "null" } ?: ""
