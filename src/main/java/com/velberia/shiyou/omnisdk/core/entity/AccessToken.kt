/*
 * Carries token data parsed by Gson, with each field bound by its JSON name, and is
 * Java-serializable.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, so a no-argument constructor exists and missing JSON keys keep
 * these values.
 */
data class AccessToken(
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("createTime")
    val createTime: Long = 0,
    @SerializedName("expireTime")
    val expireTime: Long = 0,
    @SerializedName("id")
    val id: String = "",
    @SerializedName("newUser")
    val newUser: Boolean = false,
    @SerializedName("verifySign")
    val verifySign: String = "",
    @SerializedName("verifyTimestamp")
    val verifyTimestamp: Long = 0
): Serializable
