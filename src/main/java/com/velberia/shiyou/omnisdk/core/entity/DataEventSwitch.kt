package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

/**
 * data event switch
 */
data class DataEventSwitch(
    @SerializedName("bugly")
    val bugly: Int = -1,
    @SerializedName("sentry_config")
    val sentry: SentryConfig? = null
)
