/*
 * Resolves the styling of an account login button from Android resources by name. Each name
 * template is filled with accountModuleName, or with action and module for the text. Colors and
 * dimensions fall back to the "default" resource; the icon falls back to null and the text to "".
 * Every public value is resolved once, during construction, so the context must be usable then.
 * Property initializers run in declaration order, so defaultValue and resourceIdRange must stay
 * above the values that use them.
 */
package com.velberia.shiyou.omnisdk.plugin.account

import android.content.Context
import android.graphics.drawable.Drawable
import com.velberia.shiyou.omnisdk.basic.getColor
import com.velberia.shiyou.omnisdk.basic.getColorId
import com.velberia.shiyou.omnisdk.basic.getDimen
import com.velberia.shiyou.omnisdk.basic.getDimenId
import com.velberia.shiyou.omnisdk.basic.getDrawable
import com.velberia.shiyou.omnisdk.basic.getDrawableId
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.getStringId

internal class OmniAccountOption(
    val context: Context,
    val type: Int,
    val action: String,
    val accountModuleName: String
) {
    private val defaultValue = "default"
    /**
     * Any positive id counts as found. An id of 0 or below selects the fallback.
     */
    private val resourceIdRange = IntRange(1, Int.MAX_VALUE)

    /**
     * 账号登录按钮 icon 图标
     */
    val iconImage = getDrawableValue("omni_%s_account_icon")

    /**
     * 账号登录按钮 icon Conatin Background Color
     */
    val iconContainerBgColor = getColorValue("omni_%s_account_icon_container_bg_color")

    /**
     * 账号登录按钮 icon 按钮旁的文字
     */
    val buttonText = getTextValue("omni_%s_with_%s_account_text")

    /**
     * 账号登录按钮 icon 按钮旁的文字大小
     */
    val buttonTextSize = getDimenValue("omni_%s_account_text_size")

    /**
     * 账号登录按钮 icon 按钮旁的文字颜色
     */
    val buttonTextColor = getColorValue("omni_%s_account_text_color")

    /**
     * 账号登录按钮的背景颜色
     */
    val buttonBgColor = getColorValue("omni_%s_account_bg_color")

    private fun getColorValue(template: String): Int {
        // For module "google", this looks up "omni_google_account_icon_container_bg_color". If
        // that id is not positive, it reads "omni_default_account_icon_container_bg_color"
        // instead.
        val condition = resourceIdRange.contains(String.format(template, accountModuleName).getColorId(context))
        return if (condition) {
            String.format(template, accountModuleName).getColor(context)
        } else {
            String.format(template, defaultValue).getColor(context)
        }
    }

    private fun getDimenValue(template: String): Float {
        val condition = resourceIdRange.contains(String.format(template, accountModuleName).getDimenId(context))
        return if (condition) {
            String.format(template, accountModuleName).getDimen(context)
        } else {
            String.format(template, defaultValue).getDimen(context)
        }
    }

    /**
     * There is no default drawable, so a missing module icon gives null.
     */
    private fun getDrawableValue(template: String): Drawable? {
        val condition = resourceIdRange.contains(String.format(template, accountModuleName).getDrawableId(context))
        return if (condition) {
            String.format(template, accountModuleName).getDrawable(context)
        } else {
            null
        }
    }

    /**
     * The action fills the first placeholder and the module the second, for example
     * "omni_login_with_google_account_text".
     */
    private fun getTextValue(template: String): String {
        val condition = resourceIdRange.contains(
            String.format(
                template,
                action,
                accountModuleName
            ).getStringId(context)
        )
        return if (condition) {
            String.format(template, action, accountModuleName).getString(context)
        } else {
            ""
        }
    }
}
