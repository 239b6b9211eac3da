package com.jalverel.helpontour.core.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Runs one job at a time on Main: launching a new one cancels the last. */
class CancelableMainScope : CoroutineScope by MainScope() {
    private var job: Job? = null

    fun launchCancelingLast(block: suspend CoroutineScope.() -> Unit) {
        job?.cancel()
        job = launch(block = block)
    }
}
