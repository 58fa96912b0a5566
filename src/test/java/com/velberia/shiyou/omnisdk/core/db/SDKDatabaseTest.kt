/*
 * Checks that the SDK database helpers persist rows. A product is written and read back by its
 * key. An order trade is inserted, then updated through the context extension. A user row is
 * inserted and found again through getUser. Each read goes through a fresh sdkDatabase(context)
 * call or a context extension, so the stored rows are what gets compared.
 */
package com.velberia.shiyou.omnisdk.core.db

import android.app.Application
import com.velberia.shiyou.omnisdk.core.entity.OrderStatus
import com.velberia.shiyou.omnisdk.core.entity.OrderTrade
import com.velberia.shiyou.omnisdk.core.entity.Product
import com.velberia.shiyou.omnisdk.core.entity.SkuType
import com.velberia.shiyou.omnisdk.core.entity.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

// A plain Application: core is tested without the game's start-up running first.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SDKDatabaseTest {

    @Test
    fun writesProductTradeAndUserRowsAndReadsThemBack() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val product = Product(
            "t1", SkuType.INAPP, "p1", "Gems", "60 gems", 6.0, 6.0, "CNY", "s1", "r1", "t1", "", "{}",
            null, "Hero", null, null
        )
        sdkDatabase(context).productDao().insert(product)
        // The row read back by key "t1" must equal the inserted product, including its null and
        // empty values.
        assertEquals(product, sdkDatabase(context).productDao().getProduct("t1"))

        context.orderTradeDao().insert(OrderTrade("o1", "OPEN", "OPEN", SkuType.INAPP.ordinal, "", "", 1L))
        // join() waits for the update to end before the read below; without it getTrade could
        // still see the row as OPEN.
        context.updateTradeDao("o1", OrderStatus.COMPLETE, OrderStatus.COMPLETE.name).join()
        val trade = context.orderTradeDao().getTrade("o1")!!
        // The status is replaced, but the event column keeps its old value and gets the new one
        // appended with ";". So "OPEN" plus COMPLETE gives "OPEN;COMPLETE".
        assertEquals("COMPLETE" to "OPEN;COMPLETE", trade.orderStatus to trade.orderEvent)

        sdkDatabase(context).userDao().insert(User("u1", isLatest = true, tokenId = "tk"))
        // With the one user row flagged isLatest, getUser must return that row, so its tokenId
        // "tk" comes back.
        assertEquals("tk", getUser(context)?.tokenId)
    }
}
