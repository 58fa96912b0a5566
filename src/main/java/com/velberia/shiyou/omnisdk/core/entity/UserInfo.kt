package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 用户信息
 */
data class UserInfo(
    @SerializedName("uid") val uid: String = "",
    @SerializedName("cpUid") val cpUid: String = "",
    @SerializedName("showName") val showName: String = "",
    @SerializedName("phone") val phone: String = "",
    @SerializedName("relateType") val relateType: Int = 0,
    @SerializedName("extData") val extData: Any? = null
) : Serializable
