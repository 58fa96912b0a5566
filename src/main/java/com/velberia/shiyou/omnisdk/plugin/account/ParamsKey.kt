/*
 * Holds string key constants for account, channel, login, switch, bind and action values.
 */
package com.velberia.shiyou.omnisdk.plugin.account

internal object ParamsKey {
  const val ACCOUNT_TYPE = "accountType"
  const val CHANNEL_ACCOUNT_TYPE = "channelAccountType"
  const val LOGIN_TYPE = "loginType"
  const val SWITCH_TYPE = "switchType"
  const val BIND_TYPE = "bindType"
  const val ACTION = "action"
}
