/*
 * Compose pieces for the rows of a comment thread: an author name with an optional badge, body
 * text with tappable link spans, and a full reply row built from both. The reply row adds a time
 * label, a like button and an optional reply action. Styles come from CommentItemConfigUI. Every
 * tap is handed out through a callback, with the reply, its author or the link as the argument, so
 * these composables hold no state.
 */
package com.jalverel.helpontour.presentation.features.main.comments.composable

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.text.*
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.jalverel.helpontour.domain.comment.*
import com.jalverel.helpontour.domain.configuration.postWithComments.*
import com.jalverel.helpontour.domain.core.models.Author
import com.jalverel.helpontour.presentation.components.HelpOnTourIcon
import com.jalverel.helpontour.presentation.components.button.*
import com.jalverel.helpontour.presentation.components.text.*
import com.bumptech.glide.integration.compose.*

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun AuthorComposable(
    name: String,
    badgeUrl: String?,
    usernameStateListParamsUI: LabelParamsUI,
    onClick: () -> Unit
) {
    // The badge image appears only when a URL is given, 4dp after the name and 16dp square.
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextClickable(text = name, labelParamsUI = usernameStateListParamsUI, onClick = onClick)
        badgeUrl?.let {
            GlideImage(model = it, contentDescription = "badge", modifier = Modifier.padding(start = 4.dp).size(16.dp))
        }
    }
}

/**
 * ClickableText is deprecated in Compose; the suppression silences the warning for its use below.
 */
@Suppress("DEPRECATION")
@Composable
fun CommentBodyText(config: CommentItemConfigUI, body: CommentBody, onLinkClick: (url: CommentUrl) -> Unit) {
    // Each URL span is a start plus a length within the body text. For example, start 6 with
    // length 4 underlines characters 6 through 9 in the link color.
    val text = buildAnnotatedString {
        append(body.text)
        body.urls.forEach {
            addStyle(SpanStyle(color = config.linkColor, textDecoration = TextDecoration.Underline), it.start, it.start + it.length)
        }
    }
    val label = config.bodyLabelParamsUI
    ClickableText(
        text = text,
        modifier = Modifier.padding(top = 4.dp),
        style = TextStyle(color = label.color, fontSize = label.fontSize),
        onClick = { offset -> body.urls.firstOrNull { offset in it.start until it.start + it.length }?.let(onLinkClick) }
    )
}

@Composable
fun ReplyComposable(
    commentConfig: CommentConfigUI,
    reply: CommentItem.Reply,
    onReplyClick: () -> Unit,
    onMoreOptionsClick: (comment: CommentItem) -> Unit,
    onUserClick: (author: Author) -> Unit,
    onLikeClick: (comment: CommentItem) -> Unit,
    onLinkClick: (url: CommentUrl) -> Unit
) {
    val config = commentConfig.commentItemConfigUI
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Tapping the name passes the whole author object on, not only the name.
                AuthorComposable(reply.author.name, reply.author.badgeUrl, config.usernameStateListParamsUI) { onUserClick(reply.author) }
                // The more button passes the reply itself, so the options act on this item.
                HelpOnTourButton(onClick = { onMoreOptionsClick(reply) }, colors = config.moreButtonConfigUI.iconColors) {
                    HelpOnTourIcon(resId = config.moreButtonConfigUI.icon, contentDescription = "icon", modifier = Modifier.size(22.dp))
                }
            }
            CommentBodyText(config = config, body = reply.body, onLinkClick = onLinkClick)
            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                // The time uses its own label style when one is configured, otherwise the body
                // style.
                TextWithConfig(text = reply.dateText, labelParamsUI = config.timeLabelParamsUI ?: config.bodyLabelParamsUI)
                Spacer(modifier = Modifier.width(6.dp))
                LikeButton(reply.like.likesCount, reply.like.likedByMe, config.likeButtonConfigUI) { onLikeClick(reply) }
                Spacer(modifier = Modifier.width(6.dp))
                // The reply action needs both the visibility flag and a title style. Without the
                // style, nothing is drawn.
                if (config.isReplyButtonVisible) {
                    config.replyButtonConfigUI?.titleLabelWithStateListParamsUI?.let {
                        TextClickable(text = "Reply", labelParamsUI = it, onClick = onReplyClick)
                    }
                }
            }
        }
    }
}
