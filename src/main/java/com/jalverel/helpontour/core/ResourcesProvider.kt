/*
 * Gives non-UI classes string lookups through a held Context; App supplies the Application.
 */
package com.jalverel.helpontour.core

import android.content.Context
import androidx.annotation.StringRes

class ResourcesProvider(private val context: Context) {
    fun getString(@StringRes id: Int): String = context.getString(id)
}
