/*
 * Runs one purchase on a progress screen. onCreate reads the order and product and registers on
 * OmniBus. The first onResume starts payment through OrderPayManager, and pay_success, pay_failure
 * and pay_cancel bus events settle the outcome. A success that needs verification finds this
 * order's DELIVERED OrderTrade row in the local database and posts its notify JSON to the server
 * off the main thread. notifyServiceDeliver returns 1 for delivered, 2 for failed and 3 when no
 * row is found. A failure shows a retry button that reruns the check. Every exit goes through
 * dismissPayUI, which only toasts while noClose is true, so each handler clears noClose first.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.velberia.shiyou.omnisdk.api.bus.annotation.OmniSubscribe
import com.velberia.shiyou.omnisdk.basic.DialogUIUtils
import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.showLongToast
import com.velberia.shiyou.omnisdk.basic.view.clicks
import com.velberia.shiyou.omnisdk.core.bus.OmniBus
import com.velberia.shiyou.omnisdk.core.bus.entity.PayResult
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiCancel
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiFailure
import com.velberia.shiyou.omnisdk.core.bus.entity.postPayApiSuccess
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.db.orderTradeDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.project.R
import com.velberia.shiyou.omnisdk.project.manager.OrderPayManager
import com.velberia.shiyou.omnisdk.project.notifyServerDelivered
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

const val PAY_PARAM_PRODUCT = "pay_param_product"
/**
 * newInstance never sets this key, so onCreate reads false and dismissal removes the fragment
 * unless a caller adds it.
 */
const val PAY_PARAM_CONTAINER = "pay_param_container"
const val PAY_PARAM_ORDER = "pay_param_order"

class PayFragment : Fragment() {

    private var payProgress: ProgressBar? = null

    private var contentTextView: TextView? = null

    private var singleOkButton: Button? = null

    private var retryButton: Button? = null

    /**
     * Makes sure startPay runs on the first onResume only, not on every later resume.
     */
    private var hasStartedPay = false

    // 当前项目 product
    private var product: Product? = null

    internal var order: Order? = null

    /**
     * Holds the SDK and channel code pairs from a success whose delivery check failed, so the
     * retry button can post them later.
     */
    internal var codeMsg: Pair<Pair<Int, String>, Pair<Int, String>?>? = null

    // 点击次数控制，标识当前第几次点击行为，达到 3 次时关闭 PayFragment
    private var clickCount = 0

    /**
     * Set after a failed delivery check; with tryCount it turns the first OK click into a warning
     * dialog instead of a close.
     */
    private var canTry = false

    private var tryCount = 1

    private var isContainerActivity = false

    /**
     * Starts true so a close request during payment only shows the purchasing toast; each result
     * handler sets it false before dismissing.
     */
    internal var noClose = true

    internal fun dismissPayUI(from: String) {
        LogUtils.d("noClose:$noClose, from:$from")
        if (noClose) {
            showLongToast(getString(R.string.omni_pay_purchase_ing), activity)
            return
        }
        // Dropping order and codeMsg and releasing OrderPayManager happen before the UI closes,
        // even if closing then throws.
        order = null
        codeMsg = null
        OrderPayManager.getInstance().release()
        // commit throws if the host has already saved its state; the error is only printed in
        // debug builds.
        try {
            if (isContainerActivity) {
                activity?.finish()
            } else {
                parentFragmentManager.beginTransaction().remove(this).commit()
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null when getAll returns null, otherwise only rows whose status is DELIVERED.
     */
    private suspend fun getDeliveredList(context: Context): List<OrderTrade>? {
        val orderTradeDao = context.orderTradeDao()
        val allOrderTradeList = orderTradeDao.getAll()
        return allOrderTradeList?.filter {
            it.orderStatus == OrderStatus.DELIVERED.name
        }
    }

    internal suspend fun notifyServiceDeliver(context: Context): Int = withContext(Dispatchers.IO) {
        val currentOrder = try {
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "notifyServiceDeliver start")
            }
            var deliveredList = getDeliveredList(context)
            // An empty result is retried once after 100 ms in case the database write has not
            // landed yet.
            if (deliveredList.isNullOrEmpty()) {
                if (DEBUG_MODE) {
                    Log.d("OmniSDK=> $TAG", "notifyServiceDeliver database update delay, retry once. ")
                }
                delay(100)
                deliveredList = getDeliveredList(context)
            }
            deliveredList?.firstOrNull {
                // A row matches only with the same orderId and a non-empty notifyJson. A null
                // order throws here, which the catch turns into result 3.
                it.orderId == order!!.orderId && it.notifyJson.isNotEmpty()
            }
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            null
        }

        if (currentOrder == null) {
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "notifyServiceDeliver currentOrder not exist")
            }
            return@withContext 3
        }
        val isDelivered = notifyServerDelivered(TAG, context, currentOrder.notifyJson, currentOrder.orderId)
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "notifyServiceDeliver notifyServerDelivered: $isDelivered")
        }
        // success: 1, failed: 2
        return@withContext if (isDelivered) {
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "notifyServiceDeliver isDelivered true")
            }
            1
        } else {
            if (DEBUG_MODE) {
                Log.i("OmniSDK=> $TAG", "notifyServiceDeliver isDelivered false")
            }
            2
        }
    }

    /**
     * Reports a success event carrying payNotifyServiceFailed as the SDK code, then closes the UI.
     */
    private fun notifyServiceFailed(channelCodeMsg: Pair<Int, String>?) {
        OmniBus.postPayApiSuccess(PayResult(
                sdkCodeMsg = OmniResponseCode.payNotifyServiceFailed,
                channelCodeMsg = channelCodeMsg,
                order = order,
            )
        )
        // 关闭UI
        noClose = false
        dismissPayUI("onSuccess-notifyServiceFailed")
    }

    private fun showDeliveringUI() {
        contentTextView?.text = getString(R.string.omni_pay_delivering)
    }

    /**
     * true shows the retry button and network-error text and hides the progress bar; false shows
     * the progress bar and the retry-in-progress text.
     */
    internal fun showTryButton(isTry: Boolean) {
        if (isTry) {
            retryButton?.visibility = View.VISIBLE
            payProgress?.visibility = View.INVISIBLE
            contentTextView?.text = getString(R.string.omni_pay_network_error_try)
        } else {
            retryButton?.visibility = View.INVISIBLE
            payProgress?.visibility = View.VISIBLE
            contentTextView?.text = getString(R.string.omni_pay_try_delivering)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // get the OnBackPressedDispatcher for the host(The Activity)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                LogUtils.d("onBackPressed is called!")
            }
        }
        activity?.onBackPressedDispatcher?.addCallback(this, callback)
    }

    /**
     * Reports cancellation with the order's gameTradeNo, or an empty string when there is no
     * order, then closes.
     */
    @OmniSubscribe(eventType = "project_pay_cancel")
    fun onCancel() {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $TAG", "$TAG onCancel")
        }
        OmniBus.postPayApiCancel(order?.gameTradeNo ?: "")
        noClose = false
        dismissPayUI("onCancel")
    }

    companion object {
        const val TAG = "PayFragment"

        /**
         * Passes product and order as Parcelable arguments; onCreate reads them back, and onResume
         * needs both to be non-null.
         */
        fun newInstance(product: Product, order: Order) = PayFragment().apply {
            // Supply the construction argument for this fragment.
            arguments = Bundle().apply {
                putParcelable(PAY_PARAM_ORDER, order)
                putParcelable(PAY_PARAM_PRODUCT, product)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val orderProcessLayout = inflater.inflate(
            R.layout.omni_order_process_layout, container, false
        )

        payProgress = orderProcessLayout.findViewById(R.id.progress)

        contentTextView = orderProcessLayout.findViewById(R.id.content)

        singleOkButton = orderProcessLayout.findViewById(R.id.single_ok_button)

        retryButton = orderProcessLayout.findViewById(R.id.retry)

        // Trace: while verification has not failed, clicks one to three go to the last branch.
        // clickCount rises to 3, and each click only toasts while noClose is true. A fourth click
        // forces the close. After a failed check, the first click spends tryCount on a warning
        // dialog, and the next click closes, because noClose is already false.
        singleOkButton?.clicks()?.debounce(800)?.onEach {
            // 防止快速双击、重复点击 (800毫秒内的重复点击都忽略, 相当于防抖)
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "canTry:$canTry, tryCount:$tryCount ," + (canTry && tryCount > 0))
            }
            if (DEBUG_MODE) {
                Log.d("OmniSDK=> $TAG", "clickCount: $clickCount")
            }
            when {
                clickCount >= 3 -> {
                    noClose = false
                    dismissPayUI("click three")
                }

                canTry && tryCount > 0 -> {
                    clickCount++
                    tryCount--
                    DialogUIUtils.showDialog(
                        requireContext(),
                        getString(R.string.omni_pay_twice_dialog_title),
                        getString(R.string.omni_pay_twice_dialog_content)
                    ) { dialog, _ ->
                        dialog?.dismiss()
                    }
                }

                else -> {
                    clickCount++
                    dismissPayUI("singleOkButton")
                }
            }
        }?.launchIn(MainScope())

        // Retry hides the button, reruns the delivery check and either shows the button again on
        // failure or posts the saved codeMsg as success and closes.
        retryButton?.clicks()?.debounce(800)?.onEach {
            // 防止快速双击、重复点击 (800毫秒内的重复点击都忽略, 相当于防抖)

            showTryButton(false)

            // 1 -> success, 2 -> failed
            // 这个操作可能有点耗时，所以这里放在协程里，避免阻塞UI线程，至于对应的发货通知服务失败，则提示客户点击重试直到发货通知服务成功
            CoroutineScope(Dispatchers.IO).launch {
                // Runs on the IO dispatcher; view changes inside are sent back to Main.
                when (notifyServiceDeliver(requireContext())) {
                    2 -> {  // 2-failed (网络入账失败)
                        launch(Dispatchers.Main) {
                            showTryButton(true)
                        }
                        return@launch
                    }

                    // Result 3, no matching row, is treated like a delivered order here and
                    // reports the saved codes as success.
                    1, 3 -> { // 1-success (网络入账成功)
                        OmniBus.postPayApiSuccess(PayResult(
                                codeMsg!!.first,
                                codeMsg!!.second,
                                order,
                            )
                        )
                        launch(Dispatchers.Main) {
                            noClose = false
                            // 1,3 情况直接关闭
                            dismissPayUI("retryButton-1,3")
                        }
                    }
                }
            }
        }?.launchIn(MainScope())

        return orderProcessLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here, before onResume uses product and order.
        arguments?.let {
            isContainerActivity = it.getBoolean(PAY_PARAM_CONTAINER)
            order = it.getParcelable(PAY_PARAM_ORDER)
            product = it.getParcelable(PAY_PARAM_PRODUCT)
        }
        hasStartedPay = false
        // Registering here, before onResume starts payment, means result events posted during
        // payment reach this fragment.
        OmniBus.register(this)
    }

    override fun onDestroyView() {
        OmniBus.unregister(this)
        super.onDestroyView()
    }

    /**
     * Passes on the channel's codes but puts in this fragment's order before posting the failure.
     */
    @OmniSubscribe(eventType = "project_pay_failure")
    fun onFailure(payResult: PayResult) {
        if (DEBUG_MODE) {
            Log.e("OmniSDK=> $TAG", "$TAG onFailure payResult: $payResult")
        }
        OmniBus.postPayApiFailure(PayResult(
                payResult.sdkCodeMsg, payResult.channelCodeMsg, order
            ),
        )
        noClose = false
        dismissPayUI("onFailure")
    }

    override fun onResume() {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "onResume() is called...")
        }
        super.onResume()
        // Later resumes, for example returning from a payment screen, will not start a second
        // payment.
        if (!hasStartedPay) {
            hasStartedPay = true
            activity?.let {
                OrderPayManager.getInstance().startPay(it, product!!, order!!)
            }
        }
    }

    @OmniSubscribe(eventType = "project_pay_success")
    fun onSuccess(payResult: PayResult) {
        if (DEBUG_MODE) {
            Log.d("OmniSDK=> $TAG", "$TAG onSuccess payResult: $payResult")
        }
        // 是否需要网络入账校验
        if (payResult.verifyService) {
            // Shows the delivering text right away; the delivery check runs off the main thread.
            showDeliveringUI()
            CoroutineScope(Dispatchers.IO).launch {
                when (notifyServiceDeliver(requireContext())) {
                    1 -> { // success
                        LogUtils.d("发货通知成功")
                        OmniBus.postPayApiSuccess(PayResult(
                                payResult.sdkCodeMsg, payResult.channelCodeMsg, order
                            ),
                        )
                        launch(Dispatchers.Main) {
                            noClose = false
                            dismissPayUI("onSuccess-verifyService-success")
                        }
                    }

                    2 -> { // notify verifyService failed
                        LogUtils.d("发货通知失败")
                        // Saves the codes for the retry button and lets the OK button both show
                        // the warning dialog and close.
                        codeMsg = Pair(payResult.sdkCodeMsg, payResult.channelCodeMsg)
                        noClose = false
                        canTry = true
                        launch(Dispatchers.Main) {
                            showTryButton(true)
                        }
                    }

                    3 -> { // currentOrder not exist
                        // No matching delivered row: the result is reported as
                        // payNotifyServiceFailed and the UI closes.
                        notifyServiceFailed(payResult.channelCodeMsg)
                    }
                }
            }
        } else {
            // 无需入账校验
            OmniBus.postPayApiSuccess(payResult)
            noClose = false
            dismissPayUI("onSuccess-no-verifyService")
        }
    }
}
