package com.velberia.shiyou.omnisdk.project.ui

/**
 * Bundle keys for pay arguments. Sender and reader must use the same strings.
 */
const val PAY_PARAM_PRODUCT = "pay_param_product"
const val PAY_PARAM_CONTAINER = "pay_param_container"
const val PAY_PARAM_ORDER = "pay_param_order"
