package com.velberia.shiyou.omnisdk.basic

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

object DialogUIUtils {
    /** Shows a message dialog with an OK button that calls [onOk] and a cancel button that only closes it. */
    fun showDialog(
        context: Context,
        title: String,
        message: String,
        cancelable: Boolean = true,
        onOk: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, onOk)
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
