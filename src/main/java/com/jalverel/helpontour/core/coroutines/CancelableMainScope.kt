package com.jalverel.helpontour.core.coroutines

import kotlinx.coroutines.*

/** Runs one job at a time on Main: launching a new one cancels the last. */
class CancelableMainScope : CoroutineScope by MainScope() {
    private var job: Job? = null

    fun launchCancelingLast(block: suspend CoroutineScope.() -> Unit) {
        // Cancelling a finished job, or having none yet, needs no special case.
        job?.cancel()
        job = launch(block = block)
    }
}
