/*
 * Request parameter keys for the login and bind account types.
 */
package com.velberia.shiyou.omnisdk.plugin.account

/**
 * 渠道参数，渠道使用字段，网络请求参数字段
 */
const val TP_LOGIN_ACCOUNT_TYPE_KEY = "app_type"
const val TP_BIND_ACCOUNT_TYPE_KEY = "auth_type"

/**
 * Fallback account type, used when none is given.
 */
const val UNSPECIFIED_ACCOUNT_TYPE = 0
