/*
 * Holds the parent AdapterView, the clicked item view, the position and the row id of one item
 * click.
 */
package com.velberia.shiyou.omnisdk.basic.view

import android.view.View
import android.widget.AdapterView

data class AdapterViewItemClickEvent(
        val view: AdapterView<*>,
        val clickedView: View?,
        val position: Int,
        val id: Long
)
