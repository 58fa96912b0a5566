package com.velberia.shiyou.omnisdk.basic.view

import android.view.MotionEvent
import android.view.View
import android.widget.Adapter
import android.widget.AdapterView

import androidx.annotation.CheckResult
import androidx.annotation.UiThread

import b5.i
import b5.k_2

import y4.e0_2

/**
 * Perform an action on click.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun View.clicks(): i<Unit> {
    return k_2.Y(k_2.u {
        // A View holds one click listener, so this replaces any listener set earlier.
        setOnClickListener { H(Unit) }
        e0_2.a(this) { setOnClickListener(null) }
    })
}

/**
 * Perform an action on item click.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun <T : Adapter> AdapterView<T>.itemClickEvents(): i<AdapterViewItemClickEvent> {
    return k_2.Y(k_2.u {
        onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            H(AdapterViewItemClickEvent(parent, view, position, id))
        }
        e0_2.a(this) { onItemClickListener = null }
    })
}

/**
 * Perform an action on item click.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun <T : Adapter> AdapterView<T>.itemClicks(): i<Int> {
    return k_2.Y(k_2.u {
        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            H(position)
        }
        e0_2.a(this) { onItemClickListener = null }
    })
}

/**
 * Perform an action on long click.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun View.longClicks(): i<Unit> {
    return k_2.Y(k_2.u {
        setOnLongClickListener {
            H(Unit)
            // Returning true consumes the long press, so Android delivers no click after it.
            true
        }
        e0_2.a(this) { setOnLongClickListener(null) }
    })
}

/**
 * Perform an action on touch.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun View.touches(handled: ((MotionEvent) -> Boolean) = { true }): i<MotionEvent> {
    return k_2.Y(k_2.u {
        // performClick runs for every event delivered here, whether down, move or up, and before
        // handled is consulted.
        setOnTouchListener { _, event ->
            performClick()
            if (handled(event)) {
                H(event)
                true
            } else {
                // Returning false leaves the event to the view's own touch handling, and nothing
                // is emitted for it.
                false
            }
        }
        e0_2.a(this) { setOnTouchListener(null) }
    })
}
