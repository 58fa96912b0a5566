/*
 * Checks that collecting View.touches() while the view gets a drag (down, two moves, up) does not
 * stop or double the click listener: the view must still register exactly one click.
 */
package com.velberia.shiyou.omnisdk.basic

import android.view.MotionEvent
import android.view.View
import com.velberia.shiyou.omnisdk.basic.view.touches
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewExtensionsTest {
    @Test
    fun oneDragWithTouchesSubscribedClicksOnce() = runBlocking {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.setOnClickListener { clicks++ }
        // UNDISPATCHED runs the coroutine until collect suspends, so the touch listener is
        // installed before any event; yield lets runBlocking's other work run first.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { view.touches().collect { } }
        yield()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
            .forEachIndexed { i, action ->
                view.dispatchTouchEvent(MotionEvent.obtain(0L, i * 10L, action, 5f, 5f + i, 0))
            }
        job.cancel()
        assertEquals(1, clicks)
    }
}
