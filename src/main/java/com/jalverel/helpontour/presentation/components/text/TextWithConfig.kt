/*
 * Draws Text styled from configured label parameters and converts decoded LabelParams into those
 * parameters. TextClickable is the same text with a click handler appended to the caller's
 * modifier.
 */
package com.jalverel.helpontour.presentation.components.text

import androidx.compose.foundation.clickable
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.*
import com.jalverel.helpontour.core.extensions.hexToColor
import com.jalverel.helpontour.data.configuration.models.LabelParams

class LabelParamsUI(val color: Color, val fontSize: TextUnit)

/**
 * The hex string goes through Color.parseColor, and the float size becomes sp; for example, 14.0
 * becomes 14.sp. A color string that cannot be parsed throws IllegalArgumentException.
 */
fun LabelParams.toUI() = LabelParamsUI(Color(color.hexToColor()), fontSize.sp)

@Composable
fun TextWithConfig(text: String, labelParamsUI: LabelParamsUI, modifier: Modifier = Modifier) {
    Text(text = text, modifier = modifier, color = labelParamsUI.color, fontSize = labelParamsUI.fontSize)
}

@Composable
fun TextClickable(text: String, labelParamsUI: LabelParamsUI, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable is appended after the caller's modifier, so padding passed in wraps the click
    // area. With padding(8.dp), the 8dp border does not react to taps.
    TextWithConfig(text = text, labelParamsUI = labelParamsUI, modifier = modifier.clickable(onClick = onClick))
}
