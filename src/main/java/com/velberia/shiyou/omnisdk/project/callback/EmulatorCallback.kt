/*
 * Callback interface that hands its implementer one String result through onEmulator.
 */
package com.velberia.shiyou.omnisdk.project.callback

interface EmulatorCallback {
    fun onEmulator(result: String)
}
