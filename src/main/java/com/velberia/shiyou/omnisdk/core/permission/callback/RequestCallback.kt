package com.velberia.shiyou.omnisdk.core.permission.callback

/**
 * Result of a permission request.
 */
interface RequestCallback {

    fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>)
}
