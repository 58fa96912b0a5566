/*
 * Gives each model a log tag from its runtime class name, such as "EmailLoginModel# ".
 */
package com.velberia.shiyou.omnisdk.plugin.account.model

open class BaseModel {
    val tag: String = "${javaClass.simpleName}# "
}
