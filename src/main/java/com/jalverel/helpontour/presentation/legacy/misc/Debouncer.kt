package com.jalverel.helpontour.presentation.legacy.misc

import android.os.*

/** Runs only the last action given within [delayMs], that long after it was given, on Main. */
class Debouncer(private val delayMs: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun debounceAction(action: () -> Unit) {
        // Removing the earlier runnable drops it, and each call restarts the wait. With a 300 ms
        // delay, calls at 0 and 200 give one run at 500.
        pending?.let(handler::removeCallbacks)
        pending = Runnable(action).also { handler.postDelayed(it, delayMs) }
    }
}
