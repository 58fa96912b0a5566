/*
 * Material bottom sheet dialog that reads the screen orientation once, when it is constructed. If
 * that orientation was landscape, every onStart sets the sheet fully expanded, even if the device
 * has since rotated.
 */
package com.velberia.shiyou.omnisdk.basic.view

import android.content.Context
import android.content.res.Configuration
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetDialog(context: Context): com.google.android.material.bottomsheet.BottomSheetDialog(context) {

    private val orientation = this.context.resources.configuration.orientation

    override fun onStart() {
        super.onStart()

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
