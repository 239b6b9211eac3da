/*
 * Defines the wire models for a post as the server sends it, including its media, comment links,
 * author and chat. Almost every field is nullable or has a default, so absent keys decode without
 * error. Only the ids, playback details elsewhere and ChatDTO's messages_url are required.
 * isLivestream falls back to false, and CommentsFragment shows a null author name or comment as
 * empty text.
 */
package com.jalverel.helpontour.data.models

import kotlinx.serialization.*

@Serializable
class PostDTO(
    val id: Int,
    @SerialName("exclusive") val isExclusive: Boolean? = null,
    @SerialName("featured") val isFeatured: Boolean? = null,
    @SerialName("locked") val isLocked: Boolean? = null,
    @SerialName("locked_text_image") val lockedTextImage: String? = null,
    @SerialName("locked_image_url") val lockedImageUrl: String? = null,
    val comment: String? = null,
    @SerialName("author") val authorDTO: AuthorDTO? = null,
    val chat: ChatDTO? = null,
    @SerialName("livestream") val isLivestream: Boolean = false,
    @SerialName("published_at") val publishedAt: String? = null,
    val media: List<PostMediaDTO>? = null,
    @SerialName("urls_in_comment") val urlsInComment: List<PostCommentUrlDTO>? = null,
)

/**
 * Describes one media item: an image or video URL with the image's width and height, each of which
 * may be absent.
 */
@Serializable
class PostMediaDTO(
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("video_url") val videoUrl: String? = null,
    @SerialName("image_width") val imageWidth: Int? = null,
    @SerialName("image_height") val imageHeight: Int? = null,
)

/**
 * Marks a link by its start character offset and length in the text. For example, start 6 and
 * length 5 covers characters 6 to 10. When chat messages are mapped, entries missing any of the
 * three fields are dropped.
 */
@Serializable
class PostCommentUrlDTO(
    val url: String? = null,
    val start: Int? = null,
    val length: Int? = null,
)

/**
 * Also decodes the current user from users/me. IsOwnUserUseCase compares its required id with
 * comment authors.
 */
@Serializable
class AuthorDTO(
    val id: Int,
    val username: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("badge_icon_url") val badgeIconUrlString: String? = null,
    @SerialName("public_profile_url") val publicProfileUrl: String? = null,
)

/**
 * messagesUrlLegacy is the only required string, so a chat without messages_url fails to decode.
 */
@Serializable
class ChatDTO(
    val id: Int,
    @SerialName("messages_url") val messagesUrlLegacy: String,
    @SerialName("usernames_url") val usernamesUrl: String? = null,
    @SerialName("messages_count") val messagesCount: Int? = null,
)
