/*
 * Feeds two posts to the test server, loads them through UpdatesViewModel and checks the mapped
 * result: a locked post shows only its locked image, comment counts are grouped, missing image
 * sizes become 100, and incomplete comment links are dropped.
 */
package com.jalverel.helpontour

import com.jalverel.helpontour.data.models.*
import com.jalverel.helpontour.presentation.legacy.modules.Updates.viewModel.UpdatesViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class UpdatesTest : AppTest() {
    @Test
    fun mapsPostsAsTheRulesSay() {
        // Of the four links on post 2, only the first gives all three fields non-null, so the test
        // expects exactly one to remain.
        server.posts = listOf(
            PostDTO(1, isLocked = true, lockedImageUrl = "locked.png", media = listOf(PostMediaDTO("a.png")), chat = ChatDTO(1, "m", null, 12345)),
            PostDTO(2, media = listOf(PostMediaDTO("b.png", imageWidth = 10)), urlsInComment = listOf(
                PostCommentUrlDTO("u", 0, 1), PostCommentUrlDTO("u", null, 1), PostCommentUrlDTO(null, 0, 1), PostCommentUrlDTO("u", 0)
            ))
        )
        val viewModel = UpdatesViewModel().apply { load() }
        // The posts are set after load() returns, so the test waits until the value is set;
        // reading it earlier would hit the !! on null.
        waitFor { viewModel.posts.value != null }
        val (locked, open) = viewModel.posts.value!!
        assertEquals(listOf("locked.png" to 100), locked.media.map { it.imageUrl to it.imageWidth })
        // The chat's 12345 comments appear with a thousands separator; the open post has no chat
        // and shows "0".
        assertEquals("12,345", locked.commentsCount)
        assertEquals(listOf(10 to 100), open.media.map { it.imageWidth to it.imageHeight })
        assertEquals(1, open.urlsInComment.size)
        assertEquals("0", open.commentsCount)
    }
}
