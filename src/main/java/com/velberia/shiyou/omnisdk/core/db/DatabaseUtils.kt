/*
 * Helpers that reach the Room database through the shared SDKDatabase instance: reading the latest
 * logged-in user, inserting products and orders, and updating an order trade. Each write starts
 * its own coroutine on Dispatchers.IO and returns at once, so the caller gets no result and cannot
 * tell when the row is stored. getUser instead suspends on IO until the query finishes.
 */
package com.velberia.shiyou.omnisdk.core.db

import android.content.Context
import com.velberia.shiyou.omnisdk.basic.ApplicationContextProvider
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.toSecretContent
import com.velberia.shiyou.omnisdk.core.db.dao.OrderTradeDao
import com.velberia.shiyou.omnisdk.core.entity.Order
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The default context is read at the call site, outside the try, so a null autoContext throws to
 * the caller instead of yielding null.
 */
suspend fun getUser(context: Context = ApplicationContextProvider.autoContext!!) : User? {
    return withContext(Dispatchers.IO) {
        try {
            val userDao = SDKDatabase.getInstance(context).userDao()
            return@withContext userDao.getLatestLoggedInUser()
        } catch (e: Throwable) {
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            // Any failure becomes null, so callers cannot tell a failed query from having no
            // logged-in user.
            return@withContext null
        }
    }
}

fun Context.insertProduct(product: Product) {
    // A new scope is made on each call and tied to no lifecycle, so the insert outlives the caller
    // and nothing waits for it.
    CoroutineScope(Dispatchers.IO).launch {
        val productDao = sdkDatabase(this@insertProduct).productDao()
        productDao.insert(product)
    }
}

fun insertOrder(context: Context, order: Order) {
    CoroutineScope(Dispatchers.IO).launch {
        val orderDao = sdkDatabase(context).orderDao()
        orderDao.insert(order)
    }
}

fun Context.orderTradeDao(): OrderTradeDao {
    return sdkDatabase(this).orderTradeDao()
}

fun sdkDatabase(context: Context): SDKDatabase {
    return SDKDatabase.getInstance(context)
}

/**
 * Sets the status to DELIVERED and appends the same name as the event; payerOrderId stays empty,
 * so the stored value is left unchanged.
 */
fun paySuccessUpdateOrderStatus(
    context: Context,
    orderId: String,
    notifyJson: String
) = context.updateTradeDao(
  orderId, OrderStatus.DELIVERED, OrderStatus.DELIVERED.name, notifyJson = notifyJson
)

/**
 * Returns the launched Job, so a caller may join it to wait for the update.
 */
fun Context.updateTradeDao(
        orderId: String,
        orderStatus: OrderStatus,
        orderEvent: String,
        payerOrderId: String = "",
        notifyJson: String = ""
) = CoroutineScope(Dispatchers.IO).launch {
    try {
        val orderTradeDao = orderTradeDao()
        // An unknown orderId ends the job silently and writes nothing.
        val orderTrade = orderTradeDao.getTrade(orderId) ?: return@launch
        orderTrade.orderStatus = orderStatus.name
        // The event log only grows: a stored "X" becomes "X;DELIVERED".
        orderTrade.orderEvent += ";${orderEvent}"
        // An empty argument means keep the stored value, so the defaults never overwrite data.
        if (notifyJson.isNotEmpty()) {
            orderTrade.notifyJson = notifyJson.toSecretContent()
        }
        if (payerOrderId.isNotEmpty()) orderTrade.payerOrderId = payerOrderId.toSecretContent()
        orderTradeDao.update(orderTrade)
    } catch (e: Throwable) {
        if (DEBUG_MODE) {
            e.printStackTrace()
        }
    }
}
