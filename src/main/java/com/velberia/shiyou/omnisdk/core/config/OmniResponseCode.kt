/*
 * Builds numeric response codes paired with message text for SDK callbacks. Each Code value
 * carries a base offset and a message prefix, and invoking it with a code value returns the final
 * number with its message. The properties below name each callback case; all but unspecified are
 * getters, so each read builds a fresh pair and looks up its message again.
 */
package com.velberia.shiyou.omnisdk.core.config

import com.velberia.shiyou.omnisdk.basic.getErrorString

object OmniResponseCode {

    /**
     * Bases are 100000 apart, so a code's category is code / 100000 as long as moduleId * 100 +
     * codeValue stays between 0 and 99999.
     */
    enum class Code(private val base: Int, private val prefix: String) {
        /**
         * 通用回调消息、错误码
         */
        CODE(0, "omni_state_code"),

        /**
         * 账号消息、错误码
         */
        ACCOUNT_CODE(100000, "omni_state_account_code"),

        /**
         * 支付消息、错误码
         */
        PAY_CODE(200000, "omni_state_pay_code"),

        /**
         * 分享消息、错误码
         */
        SOCIAL_CODE(300000, "omni_state_social_code"),

        AD_CODE(400000,"omni_state_ad_code");

        /**
         * For example PAY_CODE(10) gives 200000 + 0 + 10 = 200010, and with moduleId 2 it gives
         * 200210. A codeValue of 100 or more reaches into module slots: CODE(500) yields 500, the
         * same as moduleId 5 with codeValue 0.
         */
        operator fun invoke(codeValue: Int, moduleId: Int = 0): Pair<Int, String> {
            val code = base + moduleId * 100 + codeValue
            // The message comes from getErrorString called on the final code with the category
            // prefix.
            return code to code.getErrorString(prefix)
        }
    }

    /**
     * Without a getter this is computed once, when OmniResponseCode is first initialized, and the
     * same pair is returned on every read.
     */
    val unspecified = Code.CODE(999)

    /**************Code模块**************/

    //成功
    val success get() = Code.CODE(0)

    //未知错误
    val unknownError get() = Code.CODE(500)

    //网络连接错误
    val networkError get() = Code.CODE(400)

    //请求方法不支持
    val methodNoSupport get() = Code.CODE(501)


    /**************账号模块**************/

    //登录回调失败
    val loginFailed get() = Code.ACCOUNT_CODE(10)

    //登录渠道插件不存在
    val loginNoPlugin get() = Code.ACCOUNT_CODE(11)

    //登录快速重复点击
    val loginQuickDoubleClick get() = Code.ACCOUNT_CODE(12)

    //注销回调失败
    val logoutFailed get() = Code.ACCOUNT_CODE(20)

    //账号取消
    val accountCancelled get() = Code.ACCOUNT_CODE(90)

    //绑定回调失败
    val bindFailed get() = Code.ACCOUNT_CODE(30)

    /**************支付模块**************/

    //支付成功
    val paySuccess get() = Code.PAY_CODE(0)

    //支付消耗成功
    val payConsumeSuccess get() = Code.PAY_CODE(1)

    //通知服务器数据时出错（网络波动等问题，充值到账失败）
    val payNotifyServiceFailed get() = Code.PAY_CODE(2)

    //支付正在等待中
    val payProcessing get() = Code.PAY_CODE(3)

    //支付未知状态
    val payUnKnown get() = Code.PAY_CODE(4)

    //支付取消
    val payCancel get() = Code.PAY_CODE(10)

    //支付订单参数错误
    val payProductParameterError get() = Code.PAY_CODE(11)

    //支付快速重复点击
    val payQuickDoubleClick get() = Code.PAY_CODE(12)

    //一个订单正在支付中，无法开始另一个支付
    val payOneOrderInPayment get() = Code.PAY_CODE(13)

    //支付渠道插件不存在
    val payNoPlugin get() = Code.PAY_CODE(40)

    //支付过程失败
    val payFailed get() = Code.PAY_CODE(50)

    //支付初始化失败
    val payInitFailed get() = Code.PAY_CODE(51)

    //支付不支持
    val payNoSupport get() = Code.PAY_CODE(52)

    //支付创建订单失败
    val payCreateOrderFailed get() = Code.PAY_CODE(53)

    //支付商品已拥有
    val payOwned get() = Code.PAY_CODE(54)

    //支付错误
    val payError get() = Code.PAY_CODE(55)

    //支付用户未登录
    val payCreateOrderNotLoggedIn get() = Code.PAY_CODE(56)

    //支付验签错误
    val paySignVerificationError get() = Code.PAY_CODE(60)

    //支付失败（渠道中没有商品）
    val payFailedNoProduct get() = Code.PAY_CODE(81)

    //支付失败(渠道未在游戏Id配置中进行配置商品)
    val payFailedProductNoSupport get() = Code.PAY_CODE(80)

    //支付失败（支付过程中状态未知，不提供补单）
    val payFailedPurchaseUnknownState get() = Code.PAY_CODE(83)

    //支付失败（正在请求支付）
    val payFailedPending get() = Code.PAY_CODE(82)

    //支付失败（重复订阅）
    val payFailedRepeatSubscription get() = Code.PAY_CODE(84)

    /**************分享模块**************/

    //分享文件不存在
    val shareFailedWithSdCard get() = Code.SOCIAL_CODE(15)

    //分享渠道插件不存在
    val shareFailed get() = Code.SOCIAL_CODE(10)

    //分享渠道不支持当前类型
    val shareTypeError get() = Code.SOCIAL_CODE(11)

    /***************广告模块*******************/

    //广告加载失败回调
    val adFailedToLoadError get() = Code.AD_CODE(10)

    //广告展示失败回调
    val adShownError get() = Code.AD_CODE(20)
}
