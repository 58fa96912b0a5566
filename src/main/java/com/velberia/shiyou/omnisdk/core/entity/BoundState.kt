/*
 * Gson maps the JSON key relate_type onto boundType, which defaults to zero.
 */
package com.velberia.shiyou.omnisdk.core.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BoundState(
    @SerializedName("relate_type")
    val boundType: Int = 0,
): Serializable
