/*
 * Wraps a response with an err code and desc text; its data part may be null.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

data class PrivacyModel(
    @SerializedName("data")
    val privacyData: PrivacyData?,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("err")
    val err: Int
)
