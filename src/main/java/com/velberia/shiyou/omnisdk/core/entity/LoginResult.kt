/*
 * Login response built by Gson and Serializable so it can be passed whole; every field is nullable
 * and defaults to null.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class LoginResult(
    @SerializedName(value = "access_token", alternate = ["accesstoken"])
    val accessToken: AccessToken? = null,

    @SerializedName(value = "userinfo")
    val userInfo: UserInfo? = null,

    @SerializedName("certification")
    val certification: String? = null,
) : Serializable
