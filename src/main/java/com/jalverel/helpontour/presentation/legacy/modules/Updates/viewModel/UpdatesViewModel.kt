/*
 * Loads the "posts" feed through LegacyApi and exposes it as LiveData, along with the description
 * of the last load's error. On success the error is cleared and each PostDTO is mapped by the
 * private toUIModel extensions below, which fill null fields with defaults and convert nested
 * media and comment URLs. On failure only the error changes, so previously loaded posts stay
 * visible.
 */
package com.jalverel.helpontour.presentation.legacy.modules.Updates.viewModel

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalverel.helpontour.core.extensions.formatWithoutTime
import com.jalverel.helpontour.data.legacy.api.LegacyApi
import com.jalverel.helpontour.data.models.PostCommentUrlDTO
import com.jalverel.helpontour.data.models.PostDTO
import com.jalverel.helpontour.data.models.PostMediaDTO
import com.jalverel.helpontour.presentation.legacy.models.PostUIModel

/** The feed: the server's posts, mapped for the screen, or the error of the last load. */
class UpdatesViewModel : ViewModel() {
    private val _posts = MutableLiveData<List<PostUIModel>>()
    val posts: LiveData<List<PostUIModel>>
        get() = _posts
    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?>
        get() = _error

    /**
     * Each call sends a fresh request, and a success replaces the whole list rather than appending
     * to it.
     */
    fun load() {
        LegacyApi.request<List<PostDTO>>("posts", onError = { _error.value = it.description }) { posts ->
            _error.value = null
            _posts.value = posts.map { it.toUIModel() }
        }
    }
}

private fun PostMediaDTO.toUIModel() =
    PostUIModel.Media().also {
        it.imageUrl = imageUrl.orEmpty()
        it.videoUrl = videoUrl
        // Missing dimensions fall back to 100 by 100, the same size the locked placeholder gets
        // below.
        it.imageWidth = imageWidth ?: 100
        it.imageHeight = imageHeight ?: 100
    }

private fun PostDTO.toUIModel() =
    PostUIModel().also {
        it.id = id
        it.exclusive = isExclusive ?: false
        it.featured = isFeatured ?: false
        it.isLocked = isLocked ?: false
        it.lockedTextImage = lockedTextImage
        it.info = comment ?: ""
        it.authorName = authorDTO?.username.orEmpty()
        it.authorAvatarUrl = authorDTO?.avatarUrl
        it.authorBadgeUrl = authorDTO?.badgeIconUrlString?.let(Uri::parse)
        it.commentsLink = chat?.messagesUrlLegacy
        it.authorPublicProfileUrl = authorDTO?.publicProfileUrl
        it.usernamesUrl = chat?.usernamesUrl
        it.isLivestream = isLivestream
        // The count uses the default locale's grouping separator, so 1234 becomes "1,234" in an
        // English locale, and a post without a chat shows "0".
        it.commentsCount = String.format("%,d", chat?.messagesCount ?: 0)
        if (chat != null) {
            it.chat = PostUIModel.Chat(
                chat.messagesUrlLegacy,
                chat.usernamesUrl
            )
        }
        publishedAt?.let { date -> it.date = formatWithoutTime(date) }

        val mediaList = mutableListOf<PostUIModel.Media>()
        // Locked posts show only the placeholder image instead of their media
        if (it.isLocked && !lockedImageUrl.isNullOrBlank()) {
            val media = PostUIModel.Media()
            media.imageUrl = lockedImageUrl
            media.imageHeight = 100
            media.imageWidth = 100
            mediaList += media
        } else if (media != null) {
            mediaList += media.map { mediaItem ->
                mediaItem.toUIModel()
            }
        }
        it.media = mediaList

        // mapNotNull drops entries that lack url, start or length, and a null list becomes empty.
        it.urlsInComment = urlsInComment?.mapNotNull { url ->
            url.toUIModel()
        } ?: emptyList()
    }

private fun PostCommentUrlDTO.toUIModel() = if (url != null && start != null && length != null) {
    PostUIModel.PostCommentUrl(url, start, length)
} else {
    null
}
