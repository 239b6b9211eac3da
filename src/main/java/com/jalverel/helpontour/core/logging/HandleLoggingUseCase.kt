/*
 * Sends any throwable, with its message and stack trace, to Android's error log.
 */
package com.jalverel.helpontour.core.logging

import android.util.Log

class HandleLoggingUseCase {
    operator fun invoke(throwable: Throwable) {
        Log.e("HelpOnTour", throwable.message, throwable)
    }
}
