package com.velberia.shiyou.omnisdk.basic

import android.content.Context
import android.view.View
import android.widget.Toast

object ToastUtils {
    /** Shows [msg] as a long Toast. */
    fun showLong(context: Context, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}

/** A long Toast; nothing is shown without a context. */
fun showLongToast(msg: String, context: Context?) {
    context?.let { ToastUtils.showLong(it, msg) }
}

/** A long Toast in the view's context. */
fun showLongToast(msg: String, view: View?) = showLongToast(msg, view?.context)

/** A short Toast; nothing is shown without a context. */
fun showShortToast(msg: String, context: Context?) {
    context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
}
