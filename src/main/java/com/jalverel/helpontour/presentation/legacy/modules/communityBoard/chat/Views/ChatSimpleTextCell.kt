/*
 * Provides a centered, padded, full-width text row for the message list. applyLabel gives any
 * TextView the color and size taken from label settings.
 */
package com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.Views

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.*
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.core.extensions.hexToColor
import com.jalverel.helpontour.data.configuration.models.LabelParams

class ChatSimpleTextCell(context: Context) : TextView(context) {
    init {
        layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        gravity = Gravity.CENTER
        setPadding(32, 32, 32, 32)
    }

    fun setText(text: String, labelParams: LabelParams) {
        this.text = text
        applyLabel(labelParams)
    }
}

fun TextView.applyLabel(labelParams: LabelParams) {
    setTextColor(labelParams.color.hexToColor())
    // textSize takes its value in scaled pixels, so fontSize follows the user's font scale.
    textSize = labelParams.fontSize
}
