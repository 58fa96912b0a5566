/*
 * Response envelope that holds an Int code, a message, and country codes read from the JSON key
 * "data".
 */
package com.velberia.shiyou.omnisdk.project.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CountryCode(
    @Keep
    val code: Int,
    @Keep
    val msg: String,
    @SerializedName("data")
    val codeData: CodeData?
):Serializable
