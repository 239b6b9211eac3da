/*
 * Defines the serializable shape of the comments screen's styling in configuration.json, keyed by
 * hyphenated JSON names. Colors stay as strings here, and GetCommentsConfigurationUseCase parses
 * them later. The time and reply labels default to null and reply-visible defaults to true. Every
 * other field is required, so a missing one makes the startup decode fail.
 */
package com.jalverel.helpontour.data.configuration.models

import kotlinx.serialization.*

@Serializable
class CommentsScreen(
    @SerialName("comment-item")
    val commentItem: CommentItemStyle,
    @SerialName("info-label")
    val infoLabel: LabelParams,
) {
    @Serializable
    class CommentItemStyle(
        @SerialName("body-label")
        val bodyLabel: LabelParams,
        @SerialName("time-label")
        val timeLabel: LabelParams? = null,
        @SerialName("username-label")
        val usernameLabel: LabelParams,
        @SerialName("link-color")
        val linkColor: String,
        @SerialName("avatar-bg-color")
        val avatarBackgroundColor: String,
        @SerialName("icon-color")
        val iconColor: String,
        @SerialName("liked-color")
        val likedColor: String,
        @SerialName("reply-label")
        val replyLabel: LabelParams? = null,
        @SerialName("reply-visible")
        val isReplyVisible: Boolean = true,
    )
}
