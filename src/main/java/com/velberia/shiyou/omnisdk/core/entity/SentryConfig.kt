package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

/**
 * 服务器异常上报配置
 */
data class SentryConfig(

        @SerializedName(value = "enable") val enable: Int = -1,

        @SerializedName(value = "dsn") val dsn: String? = null

)
