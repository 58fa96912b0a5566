/*
 * Holds the texts and button callbacks for a warning dialog. Each text getter resolves the stored
 * string through `getString` with the context on every read.
 */
package com.velberia.shiyou.omnisdk.plugin.account.utils

import android.content.Context
import android.content.DialogInterface
import com.velberia.shiyou.omnisdk.basic.getString
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE

class DialogParams(private val context: Context) {
    var title = ""
        get() = getStringText(field)
    var message = ""
        get() = getStringText(field)
    var positiveBtnText = ""
        get() = getStringText(field)
    var negativeBtnText = ""
        get() = getStringText(field)
    var positiveBtnClickAction: (DialogInterface, Int) -> Unit = { _, _ -> }
    var negativeBtnClickAction: (DialogInterface, Int) -> Unit = { _, _ -> }

    /**
     * A blank value skips the lookup. A failing lookup is swallowed and yields "", so the dialog
     * leaves that part out.
     */
    private fun getStringText(string: String): String {
        try {
            if (string.isNotBlank()) {
                return getString(string, context)
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
        return ""
    }
}
