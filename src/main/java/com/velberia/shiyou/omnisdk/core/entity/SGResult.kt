package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 通用的网络访问结果
 * 业务字段使用 reason 代表失败原因
 */

data class SGResult<out T>(

        @SerializedName(value = "result", alternate = ["data"]) val result: T? = null,

        @SerializedName(value = "reason", alternate = ["msg"]) val reason: String = "unknown",

        @SerializedName("code") val code: Int = -606

) : Serializable
