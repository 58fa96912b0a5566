package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 获取运行权限回调
 */
@Deprecated(message = "请使用requestPermissions")
interface PermissionCallback {

    /**
     * 权限被允许回调
     *
     * @param requestCode 请求码
     * @param permissions 通过的权限列表
     */
    fun onPermissionsGranted(requestCode: Int, permissions: MutableList<String>)

    /**
     * 权限被拒回调
     *
     * @param requestCode 请求码
     * @param permissions 拒绝的权限列表
     */
    fun onPermissionsDenied(requestCode: Int, permissions: MutableList<String>)
}
