package com.velberia.shiyou.omnisdk.api.entity

import androidx.annotation.Keep

/**
 * @Desc 初始化参数
 */
data class InitParams(
    /** 是否调试模式 */
    @Keep
    var debug: Boolean = false,
    /** 环境 */
    @Keep
    var environment: String = ""
)
