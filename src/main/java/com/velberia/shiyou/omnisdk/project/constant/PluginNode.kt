/*
 * Enumerates eight plugins, and pluginName can differ from the constant name: for example,
 * OMNI_PAY maps to "pay".
 */
package com.velberia.shiyou.omnisdk.project.constant

enum class PluginNode(val pluginName: String) {
    ALIPAY("alipay"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    OMNI_ACCOUNT("account"),
    OMNI_PAY("pay"),
    WEIXIN("weixin"),
    GOOGLE_PAY("googlepay"),
    SENTRY("sentry")

}
