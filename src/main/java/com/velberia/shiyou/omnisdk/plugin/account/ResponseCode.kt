/*
 * Builds the account module's response code pairs. Success and network error come from
 * OmniResponseCode, and each other code is an ACCOUNT_CODE made from a subject number and this
 * module's id.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode

internal object ResponseCode {

  private const val moduleId = 1

  private fun accountStateCode(subject: Int): Pair<Int, String> = OmniResponseCode.Code.ACCOUNT_CODE(subject, moduleId)

  /**
   * Each property is a getter, so its pair is fetched or rebuilt on every access instead of being
   * stored once.
   */
  val succeeded: Pair<Int, String> get() = OmniResponseCode.success
  val networkError: Pair<Int, String> get() = OmniResponseCode.networkError
  val cancelled: Pair<Int, String> get() = accountStateCode(1)
  val emailEmpty: Pair<Int, String> get() = accountStateCode(21)
  val emailFormatError: Pair<Int, String> get() = accountStateCode(22)
  val passwordEmpty: Pair<Int, String> get() = accountStateCode(23)
  val passwordFormatError: Pair<Int, String> get() = accountStateCode(24)
  val passwordTooShortError: Pair<Int, String> get() = accountStateCode(25)
  val passwordTooLongError: Pair<Int, String> get() = accountStateCode(26)
  val passwordNotTheSameError: Pair<Int, String> get() = accountStateCode(27)
  val codeEmpty: Pair<Int, String> get() = accountStateCode(28)
}
