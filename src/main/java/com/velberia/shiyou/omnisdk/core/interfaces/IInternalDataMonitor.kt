package com.velberia.shiyou.omnisdk.core.interfaces

import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.User

/**
 * Failure callbacks take code and msg as Pair<Int, String> rather than plain Int and String values.
 * onPayFail accepts a null Order, while onPayCancel, onPayCreateOrderSuccess and onPaySuccess
 * always require one.
 */
interface IInternalDataMonitor {
    /**
     * 初始化
     */
    fun onInitStart()

    /**
     * 初始化成功
     */
    fun onInitSuccess()

    /**
     * 初始化失败
     * @param code
     * @param msg
     */
    fun onInitFail(code: Pair<Int, String>, msg: Pair<Int, String>)

    /**
     * 注册开始
     */
    fun onAccountRegisterStart()

    /**
     * 注册成功
     * @param username
     * @param password
     */
    fun onAccountRegisterSuccess(username: String, password: String)

    /**
     * 注册失败
     * @param code
     */
    fun onAccountRegisterFailed(code: Pair<Int, String>)

    /**
     * 登录开始
     */
    fun onAccountLoginStart()

    /**
     * 登录成功
     * @param user
     */
    fun onAccountLoginSuccess(user: User)

    /**
     * 登录取消
     */
    fun onAccountLoginCancel()

    /**
     * 登录失败
     * @param code
     * @param msg
     */
    fun onAccountLoginFail(code: Pair<Int, String>, msg: Pair<Int, String>)

    /**
     * 注销开始
     */
    fun onAccountLogoutStart()

    /**
     * 注销成功
     */
    fun onAccountLogoutSuccess()

    /**
     * 注销失败
     * @param code
     * @param msg
     */
    fun onAccountLogoutFail(code: Pair<Int, String>, msg: Pair<Int, String>)

    /**
     * 实名制 成功
     * @param idNo
     */
    fun onRealNameSuccess(idNo: String)


    /**
     * 实名制 失败
     * @param code
     */
    fun onRealNameFailed(code: Pair<Int, String>)

    /**
     * 支付开始
     * @param product
     */
    fun onPayStart(product: Product)

    /**
     * 下单成功
     * @param product
     * @param order
     */
    fun onPayCreateOrderSuccess(product: Product, order: Order)

    /**
     * 支付成功
     * @param product
     * @param order
     */
    fun onPaySuccess(product: Product, order: Order)

    /**
     * 支付失败
     * @param code
     * @param msg
     * @param product
     * @param order
     */
    fun onPayFail(code: Pair<Int, String>, msg: Pair<Int, String>, product: Product,
        order: Order?)

    /**
     * 支付取消
     * @param product
     * @param order
     */
    fun onPayCancel(product: Product, order: Order)

    /**
     * 事件
     * @param event
     * @param data
     * @param type
     */
    fun trackChannelCustomEvent(event: String, data: String, type: Int,
        subAction: Map<String, Any>)

    /**
     * Here type comes before event, unlike trackChannelCustomEvent. subAction may be null for pay
     * and login events but never for custom events.
     */
    fun trackChannelPayEvent(type: Int, event: String, subAction: Map<String, Any>?)

    fun trackChannelLoginEvent(type: Int, event: String, subAction: Map<String, Any>?)
}
