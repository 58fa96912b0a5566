package com.velberia.shiyou.omnisdk.api.callback

/**
 * @Desc 账号通知接口
 */
interface AccountNotifier {

    /**
     * 账号操作类型
     */
    enum class Type {
        /** 登录 */
        LOGIN,

        /** 登出 */
        LOGOUT,

        /** 绑定 */
        BIND
    }

    /**
     * 登录成功
     */
    fun onLoginSuccess()

    /**
     * 登出成功
     */
    fun onLogoutSuccess()

    /**
     * 账号操作失败
     *
     * @param type 操作类型
     * @param error 错误信息
     * @param channelError 渠道错误信息
     */
    fun onFailure(type: Type, error: Pair<Int, String>, channelError: Pair<Int, String>)

    /**
     * 账号被踢下线
     *
     * @param kickedOut true，账号被踢下线，false，账号未被踢下线
     */
    fun onKickedOut(kickedOut: Boolean)

    /**
     * 账号绑定成功
     */
    fun onBindSuccess()
}
