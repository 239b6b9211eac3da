package com.jalverel.helpontour.presentation.legacy.misc

import android.os.*

/** Runs [action] on Main at start and then every [periodMs] until stopped. */
class RegularTask(private val periodMs: Long, private val action: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            action()
            // Reposts itself after each run, so the period counts from the end of the action.
            handler.postDelayed(this, periodMs)
        }
    }

    fun start() {
        // Stopping first keeps a second start from running two chains.
        stop()
        handler.post(tick)
    }

    fun stop() = handler.removeCallbacks(tick)
}
