/*
 * Turns the decoded CommentsScreen into Compose-ready settings that CommentsFragment's screen
 * reads. Hex color strings become Compose Colors, label sizes become sp, and fixed drawable icons
 * are attached. invoke rebuilds everything on each call. A string that Color.parseColor cannot
 * read throws IllegalArgumentException. The optional time and reply labels carry through as null.
 */
package com.jalverel.helpontour.domain.configuration.postWithComments

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color
import com.jalverel.helpontour.R
import com.jalverel.helpontour.core.extensions.hexToColor
import com.jalverel.helpontour.data.configuration.models.CommentsScreen
import com.jalverel.helpontour.presentation.components.text.*

class CommentConfigUI(val commentItemConfigUI: CommentItemConfigUI, val infoLabelParamsUI: LabelParamsUI)

/**
 * timeLabelParamsUI and replyButtonConfigUI are null when the configuration has no such label.
 * isReplyButtonVisible comes from reply-visible, which defaults to true.
 */
class CommentItemConfigUI(
    val bodyLabelParamsUI: LabelParamsUI,
    val timeLabelParamsUI: LabelParamsUI?,
    val usernameStateListParamsUI: LabelParamsUI,
    val linkColor: Color,
    val avatarConfigUI: AvatarConfigUI,
    val moreButtonConfigUI: MoreButtonConfigUI,
    val likeButtonConfigUI: LikeButtonConfigUI,
    val isReplyButtonVisible: Boolean,
    val replyButtonConfigUI: ReplyButtonConfigUI?,
)

class AvatarConfigUI(val backgroundColor: Color)

class MoreButtonConfigUI(@DrawableRes val icon: Int, val iconColors: Color)

class LikeButtonConfigUI(@DrawableRes val icon: Int, val color: Color, val likedColor: Color, val labelParamsUI: LabelParamsUI)

class ReplyButtonConfigUI(val titleLabelWithStateListParamsUI: LabelParamsUI)

class GetCommentsConfigurationUseCase(private val commentsScreen: CommentsScreen) {
    operator fun invoke(): CommentConfigUI {
        val item = commentsScreen.commentItem
        // The body label is converted once and reused for the like count's text.
        val body = item.bodyLabel.toUI()
        // One icon color serves both the more button and the unliked like button.
        val iconColor = item.iconColor.toColor()
        return CommentConfigUI(
            CommentItemConfigUI(
                bodyLabelParamsUI = body,
                timeLabelParamsUI = item.timeLabel?.toUI(),
                usernameStateListParamsUI = item.usernameLabel.toUI(),
                linkColor = item.linkColor.toColor(),
                avatarConfigUI = AvatarConfigUI(item.avatarBackgroundColor.toColor()),
                moreButtonConfigUI = MoreButtonConfigUI(R.drawable.ic_more, iconColor),
                likeButtonConfigUI = LikeButtonConfigUI(R.drawable.ic_like, iconColor, item.likedColor.toColor(), body),
                isReplyButtonVisible = item.isReplyVisible,
                replyButtonConfigUI = item.replyLabel?.let { ReplyButtonConfigUI(it.toUI()) },
            ),
            commentsScreen.infoLabel.toUI()
        )
    }

    // parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and returns an ARGB Int, which
    // Compose's Color(Int) wraps.
    private fun String.toColor() = Color(hexToColor())
}
