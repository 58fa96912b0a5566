/*
 * Runs an in-app payment. It checks the product and the session, creates a server order on an IO
 * coroutine, records the trade, then either hands the order straight to a channel or plugin or
 * shows PayFragment first. Results come back as OmniBus events and are forwarded as API success,
 * failure or cancel; a success that needs server verification is forwarded only once the stored
 * trade is reported delivered. The isExitPayFragment flag is set when the payment screen is used,
 * and it makes the next success, failure or cancel event be dropped. onCreate must register the
 * instance on the bus before any of these events can arrive.
 */
package com.velberia.shiyou.omnisdk.project.manager

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.NetworkUtils
import com.velberia.shiyou.omnisdk.basic.UIUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.service.ApiService
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.toJson
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiSuccess
import com.velberia.shiyou.omnisdk.core.channel.ChannelManager
import com.velberia.shiyou.omnisdk.core.config.ChannelFunctionName
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.core.db.insertProduct
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderResult
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.SGResult
import com.velberia.shiyou.omnisdk.core.entity.SupportPlatform
import com.velberia.shiyou.omnisdk.core.manager.DataReportManager
import com.velberia.shiyou.omnisdk.core.manager.InitManager
import com.velberia.shiyou.omnisdk.core.manager.UrlManager
import com.velberia.shiyou.omnisdk.core.plugin.Plugin
import com.velberia.shiyou.omnisdk.core.plugin.PluginManager
import com.velberia.shiyou.omnisdk.core.service.HttpProxy
import com.velberia.shiyou.omnisdk.core.service.UserAgentInterceptor
import com.velberia.shiyou.omnisdk.project.buildCreateOrderParams
import com.velberia.shiyou.omnisdk.project.convert
import com.velberia.shiyou.omnisdk.project.insertTradeDao
import com.velberia.shiyou.omnisdk.project.isProductNotCorrect
import com.velberia.shiyou.omnisdk.project.notifyServerDelivered
import com.velberia.shiyou.omnisdk.project.workerNotifyDelivered
import com.velberia.shiyou.omnisdk.project.constant.PluginNode
import com.velberia.shiyou.omnisdk.project.interfaces.IPay
import com.velberia.shiyou.omnisdk.project.ui.FragmentContainerActivity
import com.velberia.shiyou.omnisdk.project.ui.PAY_PARAM_CONTAINER
import com.velberia.shiyou.omnisdk.project.ui.PAY_PARAM_ORDER
import com.velberia.shiyou.omnisdk.project.ui.PAY_PARAM_PRODUCT
import com.velberia.shiyou.omnisdk.project.ui.PayFragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reached through getInstance. payType, payFragment and isExitPayFragment are shared between pay,
 * startPay and the bus callbacks, so a second payment running at the same time would overwrite
 * them.
 */
class OrderPayManager : IPay {

    /**
     * Looked up once when the instance is built, so it reflects only the plugins known at that
     * moment. When it is null, type-0 payments are refused in pay and omniSDKPay does nothing.
     */
    private val payPlugin: Plugin? = PluginManager.getInstance().getPlugin(PluginNode.GOOGLE_PAY.pluginName)

    /**
     * 支付类型
     * 1 - 单独支付
     * 2 - 集成内支付
     * 0 - 集成外支付
     */
    private var payType: Int = 0

    /**
     * 当前正在支付的商品
     */
    @Volatile
    public var productInPayProcess: Product? = null

    /**
     * 当前正在支付的订单
     */
    @Volatile
    public var orderInPayProcess: Order? = null


    /**
     * Set only when the fragment is added over an AppCompatActivity; the container-activity path
     * leaves it unchanged. It is cleared only by release, so isPayFragmentVisible can still see a
     * fragment left over from an earlier payment.
     */
    private var payFragment: PayFragment? = null

    /**
     * 特殊关键业务逻辑- 用于区分是否主动退出支付界面，应该返回游戏页面，还容器页面
     */
    private var isExitPayFragment = false


    /**
     * Returns null after it has already posted a failure event, so callers only need to stop on
     * null. It runs on Dispatchers.IO, whichever coroutine calls it.
     */
    private suspend fun createOrder(product: Product): Order? {
        return withContext(Dispatchers.IO) {
            val map = mutableMapOf<String, Any>()
            // pay has already returned early when no user is logged in, before this coroutine
            // starts.
            val user = AccountManager.getInstance().user!!
            map.buildCreateOrderParams(user, product)

            val url = UrlManager.getInstance().sdkUrl.pay.order
            val params = HttpProxy.addDefault(map)
            val client = HttpClient().newBuilder()
                .url(url)
                .params(params)
                .addInterceptors(listOf(UserAgentInterceptor()))
                .build()
            // A transport error, an unsuccessful HTTP response, an empty body or unparsable JSON
            // all end as null. errorCode then stays (-1, "unknown"), which leads to
            // payCreateOrderFailed below.
            val sgResult: SGResult<OrderResult>? = runCatching<SGResult<OrderResult>?> {
                val apiService = client.buildRetrofit(client.buildClient(client.interceptors))
                    .create(ApiService::class.java)
                val response = apiService.post(client.url, client.params)
                if (!client.isResponseSuccess(response)) {
                    return@runCatching null
                }
                val json = client.responseString(response) ?: return@runCatching null
                try {
                    Gson().fromJson<SGResult<OrderResult>>(json, object : TypeToken<SGResult<OrderResult>>() {}.type)
                } catch (e: JsonParseException) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                } catch (e: Exception) {
                    if (DEBUG_MODE) {
                        e.printStackTrace()
                    }
                    null
                }
            }.onFailure {
                if (DEBUG_MODE) {
                    it.printStackTrace()
                }
            }.getOrNull()
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "createOrder sgResult：$sgResult")
            }
            val supportPlatform = InitManager.getInstance().supportPlatform
            var order: Order? = null
            //错误码
            var errorCode = Pair(-1, "unknown")
            // The two platform groups read differently shaped results. OMNI_EN and SG take the
            // trade number from the nested orderInfo and keep only its extInfo as JSON. OMNI_CN
            // and XG take tradeNo from the result itself and keep the whole result as JSON. On any
            // other platform order stays null and the code stays -1, so creation fails.
            when (supportPlatform) {
                SupportPlatform.OMNI_EN, SupportPlatform.SG -> {
                    sgResult?.let { response ->
                        errorCode = Pair(response.code, response.reason)
                        if (response.code == OmniResponseCode.success.first) {
                            response.result?.let { orderResult ->
                                orderResult.orderInfo?.let { orderInfo ->
                                    order = Order(orderInfo.tradeNo, product.gameTradeNo, orderInfo.extInfo?.toJson() ?: "")
                                }
                            }
                        }
                    }
                }

                SupportPlatform.OMNI_CN, SupportPlatform.XG -> {
                    sgResult?.let {
                        errorCode = Pair(it.code, it.reason)
                        if (it.code == OmniResponseCode.success.first) {
                            it.result?.let { orderResult ->
                                order = Order(orderResult.tradeNo, product.gameTradeNo, orderResult.toJson())
                            }
                        }
                    }
                }

                else -> {
                }
            }
            // Two server codes map to their own API failures, and the server's own code and reason
            // go out as the second pair. For example, a response code of 2009 posts
            // payFailedNoProduct with (2009, reason).
            if (errorCode.first == 8010) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> $TAG", "pay fail, error code 200080")
                }
                postApiFailure(OmniResponseCode.payFailedProductNoSupport, errorCode, convert(product.gameTradeNo))
                return@withContext null
            } else if (errorCode.first == 2009) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> $TAG", "pay fail, error code 200081")
                }
                postApiFailure(OmniResponseCode.payFailedNoProduct, errorCode, convert(product.gameTradeNo))
                return@withContext null
            }
            // Every other outcome needs code 0 and a built order. For example, a success code
            // whose orderInfo is null still fails here, with payCreateOrderFailed carrying the
            // server pair.
            if (errorCode.first == -1 || errorCode.first != 0 || order == null) {
                if (DEBUG_MODE) {
                    Log.e("OmniSDK=> $TAG", "pay fail, error code 200053")
                }
                postApiFailure(OmniResponseCode.payCreateOrderFailed, errorCode, convert(product.gameTradeNo))
                return@withContext null
            }
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "create order-success: $order")
            }
            return@withContext order
        }
    }

    /**
     * 获取支付类型
     */
    private fun getPayType(): Int {
        // When a channel supports both functions, the singleton type wins (1 over 2). With no
        // channel the result is 0, which is integrated-out payment through the plugin.
        val channel = ChannelManager.getInstance().getChannel()
        return if (channel == null) {
            0
        } else if (channel.isSupported(ChannelFunctionName.SINGLETON_PAY.name)) {
            1
        } else if (channel.isSupported(ChannelFunctionName.INTEGRATED_PAY.name)) {
            2
        } else {
            0
        }
    }

    /**
     * 支付流程统一从此处开启
     */
    override fun pay(activity: Activity, product: Product) {
        // The checks run in a fixed order. The first one that fails posts a failure, with an order
        // built from gameTradeNo, and returns, so a later check is never reached.
        LogUtils.i(TAG, "支付流程开启")
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "start pay, product: $product ")
        }
        DataReportManager.InternalMonitor.onPayStart(product)
        // insertProduct runs before validation, so it is called even for a product that is then
        // rejected.
        activity.insertProduct(product)
        if (isProductNotCorrect(product)) {
            postApiFailure(OmniResponseCode.payProductParameterError, null, convert(product.gameTradeNo))
            return
        }
        AccountManager.getInstance().user ?: run {
            postApiFailure(OmniResponseCode.payCreateOrderNotLoggedIn, null, convert(product.gameTradeNo))
            return
        }
        if (UIUtils.isQuickDoubleClick()) {
            postApiFailure(OmniResponseCode.payQuickDoubleClick, null, convert(product.gameTradeNo))
            return
        }
        // Blocks a second payment while one is shown, either as the added fragment or as
        // FragmentContainerActivity at the base of one of the top running tasks.
        if (isPayFragmentVisible() || isContainerActivityRunning(activity)) {
            postApiFailure(OmniResponseCode.payOneOrderInPayment, null, convert(product.gameTradeNo))
            return
        }
        if (!NetworkUtils.isConnected(activity)) {
            postApiFailure(OmniResponseCode.networkError, null, convert(product.gameTradeNo))
            return
        }
        // Stored in the field because startPay reads it later, after the order has been created.
        // Type 0 pays only through the plugin, so without a plugin it is refused here.
        payType = getPayType()
        if (payType == 0 && payPlugin == null) {
            postApiFailure(OmniResponseCode.payNoPlugin, null, convert(product.gameTradeNo))
            return
        }
        // A new scope is made for each call and is not tied to the activity's lifecycle. When
        // createOrder returns null, its failure was already posted, so the coroutine just ends.
        CoroutineScope(Dispatchers.IO).launch {
            LogUtils.i(TAG, "start create order... ")
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "start create order... ")
            }
            val order = createOrder(product)
            order?.let {
                // The product and order are published before the payment UI starts, so other code
                // can read them while the payment is running.
                productInPayProcess = product
                orderInPayProcess = order
                DataReportManager.InternalMonitor.onPayCreateOrderSuccess(product, order)
                insertTradeDao(activity, order, product)
                LogUtils.i(TAG, "create order success, start pay")
                if (DEBUG_MODE) {
                    Log.i("OmniSDK=> $TAG", "create order success, start pay")
                }
                startPayFragment(activity, product, order)
            }
        }
    }

    private fun omniSDKPay(activity: Activity, product: Product, order: Order) {
        payPlugin?.pay(activity, product, order)
    }

    /**
     * quickPayError carries the server's code and reason when there is one, and null for checks
     * made on the device.
     */
    private fun postApiFailure(errorCode: Pair<Int, String>, quickPayError: Pair<Int, String>?, order: Order?) {
        OmniBus.postPayApiFailure(PayResult(errorCode, quickPayError, order))
    }

    private fun isContainerActivityRunning(activity: Activity): Boolean {
        try {
            val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only the three most recent tasks are checked. Any exception, such as a missing
            // system service, counts as not running, so the payment goes ahead.
            val runningTasks = activityManager.getRunningTasks(3)
            val containerName = FragmentContainerActivity::class.java.name
            val first = runningTasks.firstOrNull { it.baseActivity?.className == containerName }
            return first != null
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            return false
        }
    }

    /**
     * 启动支付Fragment
     */
    private fun startPayFragment(activity: Activity, product: Product, order: Order) {
        // isExitPayFragment is cleared on the direct path so results are forwarded to the API, and
        // set on the UI path so the next result event is dropped.
        val openPay = isOpenPayFragment()
        LogUtils.i(TAG, "使用界面:${openPay}")
        if (!openPay) {
            isExitPayFragment = false
            //不使用支付界面，直接走支付流程
            startPay(activity, product, order)
        } else {
            // An AppCompatActivity gets the fragment added over its content view, also when the
            // order comes back after the activity saved its state (once destroyed, it is dropped).
            // Any other activity starts FragmentContainerActivity, passing the fragment class and
            // arguments in the intent.
            if (activity is AppCompatActivity) {
                payFragment = PayFragment.newInstance(product, order)
                activity.supportFragmentManager
                    .beginTransaction()
                    .add(android.R.id.content, payFragment!!)
                    .setReorderingAllowed(true)
                    .commitAllowingStateLoss()
            } else {
                val intent = Intent(activity, FragmentContainerActivity::class.java)
                intent.putExtra("fragmentClassName", PayFragment::class.java.name)
                val bundle = Bundle()
                bundle.putParcelable(PAY_PARAM_ORDER, order)
                bundle.putParcelable(PAY_PARAM_PRODUCT, product)
                bundle.putBoolean(PAY_PARAM_CONTAINER, true)
                intent.putExtra("fragmentArguments", bundle)
                activity.startSafeActivity(intent)
            }
            // Set after the fragment is added or the container is started. The next onSuccess,
            // onFailure or onCancel then only clears it and returns without forwarding.
            isExitPayFragment = true
        }
    }

    /**
     * Decided in this order: a channel named in sdk_open_pay_ui_channels gets the screen;
     * otherwise domestic (isCn) channels never do; otherwise the screen is used when the plugin
     * exists or the channel is "samsung". For example, samsung outside CN gets the screen even
     * with no plugin.
     */
    private fun isOpenPayFragment(): Boolean {
        val payUI = SDKInfo.getValue("sdk_open_pay_ui_channels")
        val omniChannelName = SDKInfo.omniChannelName
        if (payUI.contains(omniChannelName)) {
            LogUtils.i(TAG, "$omniChannelName 渠道 支持单独支付界面")
            return true
        }
        if (InitManager.getInstance().isCn) {
            LogUtils.i(TAG, "国内渠道 不使用单独支付界面")
            return false
        }
        LogUtils.i(TAG, "国外渠道集成外")
        if (payPlugin != null || SDKInfo.omniChannelName == "samsung") {
            LogUtils.i(TAG, "国外 集成外： 有插件")
            return true
        }
        return false
    }

    /**
     * False when no fragment has been added, so in that case only the running-task check in pay
     * can block a second payment.
     */
    private fun isPayFragmentVisible(): Boolean {
        return payFragment?.isVisible ?: false
    }

    /**
     * Uses the payType stored by the last pay call. Type 2 starts nothing here and waits for a
     * later notification. Type 1 falls back to the plugin when no channel is present.
     */
    internal fun startPay(activity: Activity, product: Product, order: Order) {
        when (payType) {
            1 -> {
                LogUtils.i(TAG, "使用支付渠道")
                //单独支付
                val channel = ChannelManager.getInstance().getChannel()
                if (channel == null) {
                    omniSDKPay(activity, product, order)
                } else {
                    channel.pay(activity, product, order)
                }
            }

            2 -> {
                //集成内支付 走稍后通知流程
                LogUtils.i(TAG, "集成内支付 走稍后通知流程")
            }

            else -> {
                //集成外支付
                omniSDKPay(activity, product, order)
            }
        }
    }

    /**
     * Dropped once when the payment screen was shown (see isExitPayFragment); otherwise it goes
     * through the same server-verified path as background successes.
     */
    @OmniSubscribe(eventType = "project_pay_success")
    fun onSuccess(payResult: PayResult) {
        LogUtils.i(TAG, "onSuccess")
        if (isExitPayFragment) {
            isExitPayFragment = false
            return
        }
        handleNotifyBackgroundSuccess(payResult)


    }

    /**
     * Unlike onSuccess, this is not gated by isExitPayFragment, so it is always handled.
     */
    @OmniSubscribe(eventType = "project_pay_background_success")
    fun onBackgroundSuccess(payResult: PayResult) {
        LogUtils.i(TAG, "onBackgroundSuccess")
        handleNotifyBackgroundSuccess(payResult)
    }


    /**
     * When verifyService is set, success is posted only after the stored trade for the order is
     * found and notifyServerDelivered returns true. A missing order, a missing trade, an
     * undelivered result or any exception posts nothing. Without verification the result is
     * forwarded at once.
     */
    private fun handleNotifyBackgroundSuccess(result: PayResult, context: Context = ApplicationContextProvider.autoContext!!) {
        if (result.verifyService) {
            //服务器验证的话才需要进服务器通知，否需直接发射
            val order = result.order
            if (order != null) {
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val orderTradeDao = context.orderTradeDao()
                        val tradeEntity = orderTradeDao.getTrade(order.orderId)
                        if (tradeEntity != null) {
                            val isDelivered =
                                notifyServerDelivered(TAG, context, tradeEntity.notifyJson, tradeEntity.orderId)
                            if (isDelivered) {
                                OmniBus.postPayApiSuccess(result)
                            }
                        }
                    } catch (e: Throwable) {
                        if (DEBUG_MODE) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } else {
            OmniBus.postPayApiSuccess(result)
        }
    }


    /**
     * Dropped once when the payment screen was shown; otherwise the result is passed on unchanged
     * as the API failure.
     */
    @OmniSubscribe(eventType = "project_pay_failure")
    fun onFailure(payResult: PayResult) {
        LogUtils.i(TAG, "onFailure")
        if (isExitPayFragment) {
            isExitPayFragment = false
            return
        }
        OmniBus.postPayApiFailure(payResult)
    }

    /**
     * Dropped once when the payment screen was shown; otherwise a cancel is posted with an empty
     * string.
     */
    @OmniSubscribe(eventType = "project_pay_cancel")
    fun onCancel() {
        LogUtils.i(TAG, "onCancel")
        if (isExitPayFragment) {
            isExitPayFragment = false
            return
        }
        OmniBus.postPayApiCancel("")
    }


    /**
     * 恢复支付通知
     */
    override fun restoreNotify(activity: Activity) {
        // The payment APIs are opened on the calling thread first; the background retry of
        // undelivered orders then runs on an IO coroutine that is not tied to the activity.
        payApi(activity)
        CoroutineScope(Dispatchers.IO).launch {
            //初始化做一次后台自动自动补单
            workerNotifyDelivered(TAG, activity)
        }
    }

    /**
     * Both are called when both exist; either one may be null and is then skipped.
     */
    internal fun payApi(context: Context) {
        val channel = ChannelManager.getInstance().getChannel()
        channel?.payApi(context)
        payPlugin?.payApi(context)
    }

    fun onCreate() {
        OmniBus.register(this)
    }

    fun onDestroy() {
        OmniBus.unregister(this)
    }

    /**
     * Leaves payType, productInPayProcess and orderInPayProcess unchanged; only the fragment
     * reference and the exit flag are reset.
     */
    internal fun release() {
        payFragment = null
        isExitPayFragment = false
        LogUtils.i(TAG, "支付流程模块 释放资源")
    }

    /**
     * The instance is created when this holder is first accessed, on the first use of instance or
     * getInstance.
     */
    object SingletonHolder {
        val holder = OrderPayManager()
    }

    companion object {
        /**
         * Exposed as a static field to Java callers, and holds the same object that getInstance
         * returns.
         */
        @JvmField
        val instance: OrderPayManager = SingletonHolder.holder

        @JvmStatic
        fun getInstance() = instance

        private const val TAG = "OrderPayManager# "
    }

}
