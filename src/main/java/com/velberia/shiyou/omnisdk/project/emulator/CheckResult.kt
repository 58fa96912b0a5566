/*
 * Mutable holder that pairs an Int result code with a String value.
 */
package com.velberia.shiyou.omnisdk.project.emulator

class CheckResult(var result: Int, var value: String)
