/*
 * Draws a drawable resource as a Material icon tinted with the current LocalContentColor, so an
 * enclosing HelpOnTourButton decides its tint. Passing a null contentDescription marks the icon as
 * decorative for accessibility.
 */
package com.jalverel.helpontour.presentation.components

import androidx.annotation.DrawableRes
import androidx.compose.material.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

@Composable
fun HelpOnTourIcon(@DrawableRes resId: Int, contentDescription: String?, modifier: Modifier = Modifier) {
    Icon(painterResource(resId), contentDescription, modifier, LocalContentColor.current)
}
