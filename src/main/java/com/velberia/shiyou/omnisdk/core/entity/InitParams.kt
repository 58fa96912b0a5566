/*
 * Startup settings holding a debug flag and an environment name.
 */
package com.velberia.shiyou.omnisdk.core.entity

import androidx.annotation.Keep
import androidx.annotation.NonNull

data class InitParams(
    @Keep @NonNull val debug: Boolean,
    @Keep @NonNull val environment: String,
)
{
    companion object {
        /**
         * Builds a new instance each call, with debug turned off.
         */
        fun getDefaultValue(): InitParams {
            return InitParams(false, "")
        }
    }
}
