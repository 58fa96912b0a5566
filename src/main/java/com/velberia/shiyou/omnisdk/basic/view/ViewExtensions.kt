package com.velberia.shiyou.omnisdk.basic.view

import android.view.MotionEvent
import android.view.View
import android.widget.Adapter
import android.widget.AdapterView

import androidx.annotation.CheckResult
import androidx.annotation.UiThread

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

/**
 * Perform an action on click.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun View.clicks(): Flow<Unit> {
    return callbackFlow {
        // A View holds one click listener, so this replaces any listener set earlier.
        setOnClickListener { trySend(Unit) }
        awaitClose { setOnClickListener(null) }
    }.conflate()
}

/**
 * Perform an action on item click.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun <T : Adapter> AdapterView<T>.itemClickEvents(): Flow<AdapterViewItemClickEvent> {
    return callbackFlow {
        onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            trySend(AdapterViewItemClickEvent(parent, view, position, id))
        }
        awaitClose { onItemClickListener = null }
    }.conflate()
}

/**
 * Perform an action on item click.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun <T : Adapter> AdapterView<T>.itemClicks(): Flow<Int> {
    return callbackFlow {
        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            trySend(position)
        }
        awaitClose { onItemClickListener = null }
    }.conflate()
}

/**
 * Perform an action on long click.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun View.longClicks(): Flow<Unit> {
    return callbackFlow {
        setOnLongClickListener {
            trySend(Unit)
            // Returning true consumes the long press, so Android delivers no click after it.
            true
        }
        awaitClose { setOnLongClickListener(null) }
    }.conflate()
}

/**
 * Perform an action on touch.
 *
 * *Note:* An initial event is not triggered on subscription.
 */
@CheckResult
@UiThread
fun View.touches(handled: ((MotionEvent) -> Boolean) = { true }): Flow<MotionEvent> {
    return callbackFlow {
        // performClick runs once per gesture, on the up event, and before handled is consulted.
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) performClick()
            if (handled(event)) {
                trySend(event)
                true
            } else {
                // Returning false leaves the event to the view's own touch handling, and nothing
                // is emitted for it.
                false
            }
        }
        awaitClose { setOnTouchListener(null) }
    }.conflate()
}
