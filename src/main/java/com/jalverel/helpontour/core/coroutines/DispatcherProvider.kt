package com.jalverel.helpontour.core.coroutines

import kotlinx.coroutines.*

class DispatcherProvider(
    val main: CoroutineDispatcher = Dispatchers.Main,
    val io: CoroutineDispatcher = Dispatchers.IO
)
