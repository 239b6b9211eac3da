/*
 * Provides a clickable container that sets LocalContentColor for everything inside it, and a like
 * button built on that container. LikeButton picks the liked or normal color once. The icon
 * inherits that color through the composition local, while the count text receives it explicitly.
 * Both therefore always switch color together when likedByMe changes.
 */
package com.jalverel.helpontour.presentation.components.button

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalverel.helpontour.domain.configuration.postWithComments.LikeButtonConfigUI
import com.jalverel.helpontour.presentation.components.HelpOnTourIcon

@Composable
fun HelpOnTourButton(
    onClick: () -> Unit,
    colors: Color = LocalContentColor.current,
    content: @Composable () -> Unit
) {
    // clickable sits on the Box, so the whole content area is the tap target.
    Box(modifier = Modifier.clickable(onClick = onClick)) {
        // The default is the surrounding LocalContentColor, so leaving colors out changes nothing
        // for the content.
        CompositionLocalProvider(LocalContentColor provides colors, content = content)
    }
}

@Composable
fun LikeButton(likesCount: Int, likedByMe: Boolean, likeButtonConfigUI: LikeButtonConfigUI, onClick: () -> Unit) {
    // With likedByMe true, the icon and count use likedColor; otherwise they use the shared icon
    // color.
    val color = if (likedByMe) likeButtonConfigUI.likedColor else likeButtonConfigUI.color
    HelpOnTourButton(onClick = onClick, colors = color) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The content description names the action a tap performs, which is "unlike" when the
            // comment is already liked.
            HelpOnTourIcon(likeButtonConfigUI.icon, if (likedByMe) "unlike" else "like", Modifier.size(18.dp))
            Spacer(Modifier.width(4.dp))
            // The count uses the font size of the configured body label.
            Text(likesCount.toString(), color = color, fontSize = likeButtonConfigUI.labelParamsUI.fontSize)
        }
    }
}
