/*
 * A full-width frame holding one indeterminate progress spinner, centred and tinted with the given
 * color.
 */
package com.jalverel.helpontour.presentation.legacy.components

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.*
import android.widget.*

class LoadingCell(context: Context, color: Int) : FrameLayout(context) {
    init {
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        addView(ProgressBar(context).apply { indeterminateTintList = ColorStateList.valueOf(color) }, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
    }
}
