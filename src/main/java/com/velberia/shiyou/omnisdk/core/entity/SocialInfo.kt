/*
 * Carries one social profile that Gson reads from JSON, with each field bound to its key.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so code that builds this directly must supply every value.
 */
data class SocialInfo(
    @SerializedName("id") val id: String,
    @SerializedName("imageUrl") val imageUrl: String,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("gender") val gender: String,
    @SerializedName("nickName") val nickName: String
)
