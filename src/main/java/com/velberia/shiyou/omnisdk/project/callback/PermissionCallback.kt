/*
 * Callback interface that delivers one String result through onResult.
 */
package com.velberia.shiyou.omnisdk.project.callback

interface PermissionCallback {
    fun onResult(result: String)
}
