package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import y0.s0

internal object ResponseCode {

  /**
   * Every account state code combines its subject with this module id, so changing it changes
   * every code below.
   */
  private const val moduleId = 1

  private fun accountStateCode(subject: Int): s0<Int, String> = OmniResponseCode.Code.ACCOUNT_CODE(subject, moduleId)

  /**
   * Getters rebuild the pair on each access rather than caching it.
   */
  val succeeded: s0<Int, String> get() = OmniResponseCode.success
  val networkError: s0<Int, String> get() = OmniResponseCode.networkError
  val cancelled: s0<Int, String> get() = accountStateCode(1)
  val emailEmpty: s0<Int, String> get() = accountStateCode(21)
  val emailFormatError: s0<Int, String> get() = accountStateCode(22)
  val passwordEmpty: s0<Int, String> get() = accountStateCode(23)
  val passwordFormatError: s0<Int, String> get() = accountStateCode(24)
  val passwordTooShortError: s0<Int, String> get() = accountStateCode(25)
  val passwordTooLongError: s0<Int, String> get() = accountStateCode(26)
  val passwordNotTheSameError: s0<Int, String> get() = accountStateCode(27)
  val codeEmpty: s0<Int, String> get() = accountStateCode(28)
}
