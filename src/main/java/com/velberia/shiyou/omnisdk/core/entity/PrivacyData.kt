/*
 * Holds a title and content string that Gson maps from JSON keys of the same names.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName

data class PrivacyData(
    @SerializedName("content")
    val content: String,
    @SerializedName("title")
    val title: String
)
