package com.velberia.shiyou.omnisdk.basic.build

/** Debug logging switch; InitManager sets it from the config. */
var DEBUG_MODE: Boolean = false

/** SDK name used in messages and settings file names; InitManager appends the region suffix. */
var SDK_NAME: String = "Omni"

/** Version of this SDK, sent to the server as `sdk_version`. */
const val SDK_VERSION: String = "1.2.0"
