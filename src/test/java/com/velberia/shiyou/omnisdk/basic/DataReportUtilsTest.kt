/*
 * Checks that recordReportTimestamp drops stored timestamps once they are old enough, before
 * comparing the count with its limit, so three entries from eleven days ago no longer block a
 * limit of 3.
 */
package com.velberia.shiyou.omnisdk.basic

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataReportUtilsTest {
    @Test
    fun timesStoredElevenDaysAgoNoLongerHoldBackTheReport() = runBlocking {
        ApplicationContextProvider.autoContext = RuntimeEnvironment.getApplication()
        // 86,400,000 ms is one day; three stamps one millisecond apart fill the limit of 3 passed
        // below.
        val elevenDaysAgo = System.currentTimeMillis() - 11 * 86_400_000L
        DataReportUtils.putPayReportTimeSet(
            "pay",
            setOf("${elevenDaysAgo}", "${elevenDaysAgo + 1}", "${elevenDaysAgo + 2}")
        )
        val reported = mutableListOf<String>()
        // join waits for the returned job, so the callback has run before the assertions.
        DataReportUtils.recordReportTimestamp("pay", 3, "order-1") { reported.add(it) }.join()
        assertEquals(listOf("order-1"), reported)
        // Only the new timestamp is left: the three old ones were removed and one was added.
        assertEquals(1, DataReportUtils.getPayReportTimeSet("pay")!!.size)
    }
}
