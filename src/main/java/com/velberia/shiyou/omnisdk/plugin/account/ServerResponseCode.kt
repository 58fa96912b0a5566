/*
 * Maps error pairs from the account server to display messages by swapping the text for listed
 * codes and returning unknown codes unchanged. Code -4 stays as-is when ConfigUtil.isCnPlatform is
 * true and otherwise becomes accessTokenError.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.basic.getErrorString
import com.velberia.shiyou.omnisdk.plugin.account.utils.ConfigUtil

internal object ServerResponseCode {

  private fun getErrorString(code: Int) = code.getErrorString("omni_sg_account_server_error")

  private val deviceAlreadyBoundError get() = Pair(1007, getErrorString(1007))

  private val deviceNotBound get() = Pair(1004, "Not Bound")

  /**
   * The returned code is -4, but the message is looked up with 4.
   */
  val accessTokenError get() = Pair(-4, getErrorString(4))

  // Replaces known server error codes with localized messages; other codes pass through unchanged
  fun getError(error: Pair<Int, String>) = when (error.first) {
    1001 -> Pair(1001, getErrorString(1001))
    1002 -> Pair(1002, getErrorString(1002))
    1003 -> Pair(1003, getErrorString(1003))
    // 1004 gets a fixed "Not Bound" text instead of a looked-up string.
    1004 -> deviceNotBound
    1006 -> Pair(1006, getErrorString(1006))
    1007 -> deviceAlreadyBoundError
    3004 -> Pair(3004, getErrorString(3004))
    -4 -> if (ConfigUtil.isCnPlatform) error else accessTokenError
    else -> error
  }
}
