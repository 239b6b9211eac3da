/*
 * Models the comment thread decoded straight from server JSON. A sealed CommentItem splits into a
 * top-level Comment and a Reply that share id, author, body, date and like state. A Comment holds
 * a window of loaded replies plus counts of those before and after it. It also holds two transient
 * loading flags that never come from JSON. All of these are data classes, so state changes are
 * made with copy().
 */
package com.jalverel.helpontour.domain.comment

import com.jalverel.helpontour.core.extensions.formatWithoutTime
import com.jalverel.helpontour.domain.core.models.Author
import kotlinx.serialization.*

sealed class CommentItem {
    abstract val id: Int
    abstract val author: Author
    abstract val body: CommentBody
    /** ISO date-time */
    abstract val date: String
    abstract val like: Like

    // dateText is recomputed on every read from the first ten characters of date, which must be in
    // yyyy-MM-dd form.
    val dateText: String
        get() = formatWithoutTime(date)

    @Serializable
    data class Comment(
        override val id: Int,
        override val author: Author,
        override val body: CommentBody,
        override val date: String,
        override val like: Like = Like(),
        @SerialName("replies_count") val totalRepliesCounter: Int? = null,
        @SerialName("replies") val repliesInfo: RepliesInfo? = null,
        @Transient val backwardRepliesLoading: Boolean = false,
        @Transient val forwardRepliesLoading: Boolean = false,
    ) : CommentItem() {
        // This is true when nothing remains after the loaded window. A comment with no repliesInfo
        // counts as the last page; with after = 3 it is false.
        val isRepliesLastPage: Boolean
            get() = (repliesInfo?.afterRepliesCounter ?: 0) == 0
    }

    @Serializable
    data class Reply(
        override val id: Int,
        override val author: Author,
        override val body: CommentBody,
        override val date: String,
        override val like: Like = Like(),
    ) : CommentItem()
}

/**
 * A body without urls gets an empty list, so its text has no link ranges.
 */
@Serializable
data class CommentBody(val text: String, val urls: List<CommentUrl> = emptyList())

@Serializable
data class CommentUrl(val url: String, val start: Int, val length: Int)

/**
 * A comment sent without like data decodes as zero likes and not liked by the user.
 */
@Serializable
data class Like(
    @SerialName("count") val likesCount: Int = 0,
    @SerialName("liked_by_me") val likedByMe: Boolean = false,
)

/**
 * previous counts the replies before the loaded items, and after counts those past them. Both are
 * required whenever replies are present.
 */
@Serializable
data class RepliesInfo(
    @SerialName("previous") val previousRepliesCounter: Int,
    @SerialName("items") val replies: List<CommentItem.Reply>,
    @SerialName("after") val afterRepliesCounter: Int,
)

/**
 * Chooses the direction in which to page replies.
 */
enum class PaginatingOperation { FORWARD, BACKWARD }
