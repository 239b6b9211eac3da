/*
 * Exercises the Compose comments screen of the first post. It covers sending comments and replies,
 * paging replies both ways, liking, per-author options, blocking, and refusing to send when signed
 * out. Every test first opens post 0 and waits for its heading and a signed-in user.
 */
package com.jalverel.helpontour

import androidx.compose.ui.test.*
import androidx.compose.ui.text.input.TextFieldValue
import com.jalverel.helpontour.domain.comment.Like
import com.jalverel.helpontour.presentation.features.main.comments.*
import org.junit.Assert.*
import org.junit.Test

class CommentsTest : AppTest() {
    private fun open(): CommentsViewModel {
        openPost(0)
        waitForText("Who's coming to Berlin?")
        waitFor { App.userRepository.user != null }
        return screen<CommentsFragment>().viewModel
    }

    /**
     * Throws NoSuchElementException when no loaded comment has that id.
     */
    private fun CommentsViewModel.comment(id: Int) = state.comments.first { it.id == id }

    @Test
    fun sendsACommentAndAReply() {
        val viewModel = open()
        compose.onNode(hasSetTextAction()).performTextInput("See you there")
        compose.onNodeWithText("Send").performClick()
        waitFor { viewModel.state.input.text.isEmpty() }
        compose.onNodeWithText("See you there").assertExists()
        viewModel.onReplyClick(viewModel.comment(103))
        compose.onNode(hasSetTextAction()).performTextInput("Me too")
        compose.onNodeWithText("Send").performClick()
        waitFor { viewModel.state.input.text.isEmpty() }
        compose.onNodeWithText("Me too").assertExists()
        // The reply lands under comment 103 on the server, and replyTo is cleared afterwards.
        assertEquals("Me too", server.replies[103]!!.last().body.text)
        assertNull(viewModel.state.replyTo)
    }

    @Test
    fun pagesRepliesForwardHidesShowsAgainAndBackward() {
        val viewModel = open()
        // The 500 ms delay keeps the first load in flight, so the second tap hits the loading
        // label. Exactly two replies then load, leaving one more of the three.
        server.delayMs = 500
        compose.onNodeWithText("3 more replies").performClick()
        compose.onNodeWithText("Loading replies…").performClick()
        server.delayMs = 0
        waitForText("1 more reply")
        assertEquals(2, viewModel.comment(101).repliesInfo!!.replies.size)
        compose.onNodeWithText("1 more reply").performClick()
        waitFor { compose.onAllNodesWithText("Hide replies").fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText("Hide replies")[1].performClick()
        compose.onNodeWithText("3 more replies").performClick()
        // Paging backward from four previous replies leaves two, with ids 213 to 215 shown on
        // comment 103.
        compose.onNodeWithText("4 previous replies").performClick()
        waitForText("2 previous replies")
        assertEquals(listOf(213, 214, 215), viewModel.comment(103).repliesInfo!!.replies.map { it.id })
    }

    @Test
    fun likesUnlikesAndOffersOptionsByAuthor() {
        val viewModel = open()
        viewModel.onLikeClick(viewModel.comment(101))
        // A like moves the count from 2 unliked to 3 liked, and a second tap moves it back.
        waitFor { viewModel.comment(101).like == Like(3, true) }
        viewModel.onLikeClick(viewModel.comment(101))
        waitFor { viewModel.comment(101).like == Like(2, false) }
        viewModel.onMoreOptionsClick(viewModel.comment(102))
        // Comment 102 is the user's own and offers Delete. Comment 101 belongs to another author
        // and offers reporting.
        assertTrue(viewModel.state.isOwnComment)
        compose.onNodeWithText("Delete").performClick()
        waitFor { viewModel.state.comments.none { it.id == 102 } }
        viewModel.onMoreOptionsClick(viewModel.comment(101))
        assertFalse(viewModel.state.isOwnComment)
        compose.onNodeWithText("Report comment").performClick()
        waitFor { "comment 101" in server.reported }
        viewModel.onBlockClick(viewModel.comment(101))
        // Blocking drops every comment by author 2 and records the block on the server.
        waitFor { viewModel.state.comments.none { it.author.id == 2 } && 2 in server.blocked }
    }

    @Test
    fun refusesToSendWithoutASignedInUser() {
        val viewModel = open()
        // The user is cleared after opening, so the send check must read sign-in state at send
        // time.
        App.userRepository.user = null
        viewModel.onInputChange(TextFieldValue("Hello"))
        viewModel.onSendClick()
        assertEquals("You can't comment until you are signed in.", viewModel.state.error)
    }
}
