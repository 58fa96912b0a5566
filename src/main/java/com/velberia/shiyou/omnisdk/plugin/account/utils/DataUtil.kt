/*
 * Validates account form input and returns a code and message pair taken from `ResponseCode`. The
 * checks in each `when` run in order, so the first failing rule decides the result. Input that is
 * only whitespace counts as blank.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import com.velberia.shiyou.omnisdk.plugin.account.ResponseCode
import java.util.regex.Pattern

object DataUtil {
    fun checkEmail(email: String): Pair<Int, String> {
        return Pattern.compile("(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)").matcher(email).let {
            when {
                // Blank is tested before the regex, so an empty field reports `emailEmpty` rather
                // than a format error.
                email.isBlank() -> {
                    ResponseCode.emailEmpty
                }
                !it.matches() -> {
                    ResponseCode.emailFormatError
                }
                else -> {
                    ResponseCode.succeeded
                }
            }
        }
    }

    fun checkLoginPassword(password: String): Pair<Int, String> {
        return when {
            password.isBlank() -> {
                ResponseCode.passwordEmpty
            }
            // Login passwords are accepted from 4 to 30 characters inclusive: length 4 passes and
            // 31 is too long.
            password.length < 4 -> {
                ResponseCode.passwordTooShortError
            }
            password.length > 30 -> {
                ResponseCode.passwordTooLongError
            }
            else -> {
                ResponseCode.succeeded
            }
        }
    }

    fun checkRegisterPassword(password: String): Pair<Int, String> {
        return when {
            password.isBlank() -> {
                ResponseCode.passwordEmpty
            }
            // Registration uses a narrower range of 6 to 18 inclusive, so a 5-character password
            // that can log in would fail here.
            password.length < 6 -> {
                ResponseCode.passwordTooShortError
            }
            password.length > 18 -> {
                ResponseCode.passwordTooLongError
            }
            else -> {
                ResponseCode.succeeded
            }
        }
    }

    fun checkVerificationCode(code: String): Pair<Int, String> {
        return when {
            code.isBlank() -> {
                ResponseCode.codeEmpty
            }
            // Codes shorter than four characters also report `codeEmpty`; there is no upper limit
            // and no check on the characters used.
            code.length < 4 -> {
                ResponseCode.codeEmpty
            }
            else -> {
                ResponseCode.succeeded
            }
        }
    }
}
