/*
 * Renders one top-level comment: avatar, author name, a more-options button, body, date, optional
 * like and reply actions, and under them a paged reply thread. Every user action goes out through
 * a callback and is not handled here. The comment and the reply visibility flag come from the
 * caller, and the code holds no remembered state of its own. Reply loading goes through
 * LoadBackwardRepliesButton and LoadForwardRepliesButton. Each picks a label from the comment's
 * loading and page flags, and the caller tags the request BACKWARD or FORWARD. Both share the
 * LoadRepliesButton layout.
 */
package com.jalverel.helpontour.presentation.features.main.comments.composable

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalverel.helpontour.R
import com.jalverel.helpontour.domain.comment.CommentItem
import com.jalverel.helpontour.domain.comment.CommentUrl
import com.jalverel.helpontour.domain.comment.PaginatingOperation
import com.jalverel.helpontour.domain.configuration.postWithComments.CommentConfigUI
import com.jalverel.helpontour.domain.core.models.Author
import com.jalverel.helpontour.presentation.components.HelpOnTourIcon
import com.jalverel.helpontour.presentation.components.button.HelpOnTourButton
import com.jalverel.helpontour.presentation.components.button.LikeButton
import com.jalverel.helpontour.presentation.components.text.TextClickable
import com.jalverel.helpontour.presentation.components.text.TextWithConfig
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun CommentComposable(
    commentConfig: CommentConfigUI,
    comment: CommentItem.Comment,
    onReplyClick: (comment: CommentItem) -> Unit,
    onMoreOptionsClick: (comment: CommentItem) -> Unit,
    onUserClick: (author: Author) -> Unit,
    onLikeClick: (comment: CommentItem) -> Unit,
    onLoadRepliesClick: (comment: CommentItem.Comment, operation: PaginatingOperation) -> Unit,
    onLinkClick: (url: CommentUrl) -> Unit,
    showLikeButton: Boolean,
    isRepliesVisible: Boolean
) {
    val moreButtonConfig = commentConfig.commentItemConfigUI.moreButtonConfigUI
    val likeButtonConfig = commentConfig.commentItemConfigUI.likeButtonConfigUI
    val config = commentConfig.commentItemConfigUI

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(modifier = Modifier.width(16.dp))
        // Both the avatar and the author name call onUserClick with the same author, so either one
        // opens the user.
        HelpOnTourButton(onClick = { onUserClick(comment.author) }) {
            GlideImage(
                model = comment.author.avatarUrl,
                contentDescription = "avatar",
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(config.avatarConfigUI.backgroundColor, CircleShape),
                contentScale = ContentScale.Crop
            )
        }
        Column(
            modifier = Modifier
                .padding(start = 12.dp)
                .fillMaxWidth()
                .padding(end = 16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                AuthorComposable(
                    name = comment.author.name,
                    badgeUrl = comment.author.badgeUrl,
                    usernameStateListParamsUI = config.usernameStateListParamsUI,
                    onClick = { onUserClick(comment.author) }
                )
                Spacer(modifier = Modifier.width(8.dp))
                HelpOnTourButton(
                    onClick = { onMoreOptionsClick(comment) },
                    colors = moreButtonConfig.iconColors
                ) {
                    HelpOnTourIcon(
                        resId = moreButtonConfig.icon,
                        contentDescription = "icon",
                        modifier = Modifier.size(22.dp)
                    )
                }
            }
            CommentBodyText(
                config = config,
                body = comment.body,
                onLinkClick = onLinkClick
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The date uses timeLabelParamsUI when it is set and falls back to the body label
                // style when it is null. LoadRepliesButton uses the same fallback for its divider
                // colour and text.
                TextWithConfig(
                    text = comment.dateText,
                    labelParamsUI = config.timeLabelParamsUI ?: config.bodyLabelParamsUI
                )
                if (showLikeButton) {
                    Spacer(modifier = Modifier.width(6.dp))
                    LikeButton(
                        likesCount = comment.like.likesCount,
                        likedByMe = comment.like.likedByMe,
                        likeButtonConfigUI = likeButtonConfig,
                        onClick = { onLikeClick(comment) }
                    )
                }
                // This spacer sits outside the like-button condition, so the 6dp gap stays before
                // the reply link even when the like button is hidden.
                Spacer(modifier = Modifier.width(6.dp))
                // The Reply link appears only when the flag is on and the reply button config has
                // title label params. If either is missing, nothing is drawn and no gap is left in
                // its place.
                if (config.isReplyButtonVisible) {
                    config.replyButtonConfigUI?.titleLabelWithStateListParamsUI?.let {
                        TextClickable(
                            text = "Reply",
                            labelParamsUI = it,
                            onClick = { onReplyClick(comment) }
                        )
                    }
                }
            }
            // A null reply total counts as 0. In that case the whole reply section is left out,
            // including the forward button, so a comment with no replies shows no load or hide
            // control.
            if ((comment.totalRepliesCounter ?: 0) > 0) {
                Column(modifier = Modifier.padding(top = 8.dp)) {
                    // The backward button needs earlier replies to exist and the thread to be
                    // visible. A hidden thread therefore offers only the forward control. This
                    // check also makes the non-null assertions in LoadBackwardRepliesButton hold.
                    if ((comment.repliesInfo?.previousRepliesCounter ?: 0) > 0 && isRepliesVisible) {
                        LoadBackwardRepliesButton(
                            commentConfig = commentConfig,
                            comment = comment,
                            onLoadRepliesClick = {
                                onLoadRepliesClick(it, PaginatingOperation.BACKWARD)
                            }
                        )
                    }
                    if (isRepliesVisible) {
                        // Each reply's own reply action calls onReplyClick with the parent
                        // comment, not the reply. The more-options, user and like actions pass on
                        // the reply's own values.
                        comment.repliesInfo?.replies?.forEach { reply ->
                            ReplyComposable(
                                commentConfig = commentConfig,
                                reply = reply,
                                onReplyClick = { onReplyClick(comment) },
                                onMoreOptionsClick = { onMoreOptionsClick(it) },
                                onUserClick = { onUserClick(it) },
                                onLikeClick = { onLikeClick(it) },
                                onLinkClick = onLinkClick
                            )
                        }
                    }
                    // The forward button shows whenever the comment has replies, even while the
                    // thread is hidden. Its label decides whether it loads more, shows the hidden
                    // replies or hides them.
                    LoadForwardRepliesButton(
                        commentConfig = commentConfig,
                        comment = comment,
                        isRepliesVisible = isRepliesVisible,
                        onLoadRepliesClick = { onLoadRepliesClick(it, PaginatingOperation.FORWARD) }
                    )
                }
            }
        }
    }
}

@Composable
private fun LoadBackwardRepliesButton(
    commentConfig: CommentConfigUI,
    comment: CommentItem.Comment,
    onLoadRepliesClick: (comment: CommentItem.Comment) -> Unit
) {
    // The assertion relies on the caller's check that previousRepliesCounter is above 0, which
    // also means repliesInfo is not null.
    val previousRepliesCounter = comment.repliesInfo?.previousRepliesCounter!!
    // The counter is used twice: once to pick the plural form and once as the number put into the
    // text.
    val previousRepliesText = pluralStringResource(
        id = R.plurals.comments_previous_replies,
        count = previousRepliesCounter,
        previousRepliesCounter
    )
    // While earlier replies are loading, the loading text replaces the count. The click handler
    // below also ignores taps during that time.
    val text = if (comment.backwardRepliesLoading) {
        stringResource(id = R.string.comments_loading_replies)
    } else {
        previousRepliesText
    }
    LoadRepliesButton(
        commentConfig = commentConfig,
        text = text,
        comment = comment,
        onClick = {
            // Ignore clicks while earlier replies are still loading
            if (!comment.backwardRepliesLoading) {
                onLoadRepliesClick(comment)
            }
        }
    )
}

@Composable
private fun LoadForwardRepliesButton(
    commentConfig: CommentConfigUI,
    comment: CommentItem.Comment,
    isRepliesVisible: Boolean,
    onLoadRepliesClick: (comment: CommentItem.Comment) -> Unit
) {
    // Branches are checked in order. Loading comes first. Next, the last page with a visible
    // thread gives the hide label. Next, loaded replies in a hidden thread give their count. For
    // example, 3 loaded replies while hidden show the plural for 3. Otherwise the remaining
    // afterRepliesCounter is shown.
    val text = when {
        comment.forwardRepliesLoading -> stringResource(
            id = R.string.comments_loading_replies
        )

        comment.isRepliesLastPage && isRepliesVisible -> stringResource(
            id = R.string.comments_hide_replies
        )

        // isNullOrEmpty().not() is true only for a non-null, non-empty list, which keeps the two
        // size assertions below from throwing.
        comment.repliesInfo?.replies.isNullOrEmpty().not() && !isRepliesVisible -> pluralStringResource(
            id = R.plurals.comments_more_replies,
            count = comment.repliesInfo?.replies!!.size,
            comment.repliesInfo?.replies!!.size
        )

        else -> pluralStringResource(
            id = R.plurals.comments_more_replies,
            count = comment.repliesInfo?.afterRepliesCounter!!,
            comment.repliesInfo?.afterRepliesCounter!!
        )
    }
    // The same press asks the caller for the FORWARD operation whether the label reads load more,
    // show or hide. How it toggles visibility or fetches a page is left to the caller.
    LoadRepliesButton(
        commentConfig = commentConfig,
        text = text,
        comment = comment,
        onClick = {
            // Ignore clicks while later replies are still loading
            if (!comment.forwardRepliesLoading) {
                onLoadRepliesClick(comment)
            }
        }
    )
}

/**
 * Draws a 40dp wide, 3dp thick divider and then a text button. The click hands back the same
 * comment it was given, so the backward and forward wrappers can add their own guard and
 * operation.
 */
@Composable
private fun LoadRepliesButton(
    commentConfig: CommentConfigUI,
    text: String,
    comment: CommentItem.Comment,
    onClick: (comment: CommentItem.Comment) -> Unit
) {
    val config = commentConfig.commentItemConfigUI

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The divider colour uses the same time-label-or-body fallback as the text, so the line
        // matches the label beside it.
        Divider(
            modifier = Modifier.width(40.dp),
            color = config.timeLabelParamsUI?.color ?: config.bodyLabelParamsUI.color,
            thickness = 3.dp
        )
        Spacer(modifier = Modifier.width(4.dp))
        HelpOnTourButton(
            onClick = { onClick(comment) }
        ) {
            TextWithConfig(
                text = text,
                labelParamsUI = config.timeLabelParamsUI ?: config.bodyLabelParamsUI
            )
        }
    }
}
