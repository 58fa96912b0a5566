/*
 * Holds one Gson-mapped key string and is serializable for passing between components.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ConfigParams(
    @SerializedName("key")
    val key: String
): Serializable
