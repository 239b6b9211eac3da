/*
 * Mutable holder for a post as the legacy screens show it, filled in field by field. Fields start
 * as empty strings, zero, false or null. commentsCount is kept as display text, not as a number.
 */
package com.jalverel.helpontour.presentation.legacy.models

import android.net.Uri

class PostUIModel {
    var id = 0
    var exclusive = false
    var featured = false
    var isLocked = false
    var lockedTextImage: String? = null
    var info = ""
    var authorName = ""
    var authorAvatarUrl: String? = null
    var authorBadgeUrl: Uri? = null
    var commentsLink: String? = null
    var authorPublicProfileUrl: String? = null
    var usernamesUrl: String? = null
    var isLivestream = false
    var commentsCount = "0"
    /**
     * Null when the post has no chat; otherwise it carries the messages URL and an optional
     * usernames URL.
     */
    var chat: Chat? = null
    var date = ""
    var media: List<Media> = emptyList()
    var urlsInComment: List<PostCommentUrl> = emptyList()

    class Media {
        var imageUrl = ""
        var videoUrl: String? = null
        var imageWidth = 0
        var imageHeight = 0
    }

    class Chat(val messagesUrl: String, val usernamesUrl: String?)

    /**
     * A link inside the post text, given by its start offset and length.
     */
    class PostCommentUrl(val url: String, val start: Int, val length: Int)
}
