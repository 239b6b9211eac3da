/*
 * Drives the community chat screen end to end against the server rule. It covers sending and
 * receiving live messages, a failing send, replies and mentions, deleting own comments and
 * blocking, and the list adapter's extra-cell rules. open() shows the screen and waits for the two
 * history messages.
 */
package com.jalverel.helpontour

import android.os.Looper
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.*
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChatTest : AppTest() {
    private val input get() = activity.requireViewById<EditText>(R.id.input)
    private val send get() = activity.requireViewById<Button>(R.id.send)

    private fun open(): ChatViewModel {
        menu(R.id.community)
        // runCatching absorbs the failures that occur before bind runs: the fragment may not be
        // shown yet, and viewModel is lateinit.
        waitFor { runCatching { screen<ChatFragment>().viewModel.comments.value!!.size == 2 }.getOrDefault(false) }
        return screen<ChatFragment>().viewModel
    }

    private fun ChatViewModel.texts() = comments.value!!.map { it.text }

    @Test
    fun sendsAMessageAndGetsOthersLiveOnce() {
        val viewModel = open()
        // Waiting for one subscriber on chat 1 ensures the live connection is up before the server
        // posts.
        waitFor { server.subscribers(1) == 1 }
        input.text.append("Hello all")
        send.performClick()
        waitFor { viewModel.texts().first() == "Hello all" && input.text.isEmpty() }
        server.postMessage(1, 3, "Live from Joanna")
        waitFor { viewModel.texts().first() == "Live from Joanna" }
        // The exact list proves the live message arrived once, ahead of the sent message and the
        // two history messages.
        assertEquals(listOf("Live from Joanna", "Hello all", "Glad to be here", "Welcome to the community!"), viewModel.texts())
        val adapter = activity.requireViewById<RecyclerView>(R.id.messages).adapter as CommentsAdapter
        assertEquals(viewModel.texts(), adapter.items.map { it.text })
    }

    @Test
    fun aFailedSendKeepsTheTextAndShowsTheError() {
        val viewModel = open()
        server.failing += "POST chats"
        input.text.append("Hello")
        send.performClick()
        waitFor { viewModel.state.value is ChatAlertState.Error }
        assertEquals("Hello", input.text.toString())
        assertTrue(send.isEnabled)
    }

    @Test
    fun repliesAndMentionsGoIntoTheInput() {
        val viewModel = open()
        input.text.append("Hi ")
        // Replying to position 1 appends a mention of that message's author after the existing
        // text.
        viewModel.replyToMessageAtPosition(1)
        assertEquals("Hi @Jordan ", input.text.toString())
        send.performClick()
        waitFor { input.text.isEmpty() }
        // The sent message's replyTo must match the stored id of the message replied to.
        assertEquals(server.messages[1]!![2].id, server.messages[1]!![0].replyTo)
        input.text.append("ask @jo")
        // Advancing the clock 300 ms lets any delayed mention lookup run. The lower-case query is
        // expected to return both matching names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        waitFor { viewModel.mentionPickerValues.value == listOf("Jordan", "Joanna") }
        activity.requireViewById<ListView>(R.id.mentions).performItemClick(null, 1, 1)
        // Picking row 1 replaces the typed query with the chosen name and a trailing space.
        assertEquals("ask @Joanna ", input.text.toString())
    }

    @Test
    fun ownMessagesCanBeDeletedAndOtherAuthorsBlocked() {
        val viewModel = open()
        // History holds the user's own message first and another author's message second.
        val (own, other) = viewModel.comments.value!!.map { it.id }
        viewModel.onMoreCommentClick(own)
        assertEquals(listOf(ChatAction.Delete), (viewModel.state.value as ChatAlertState.OwnUserCommentActions).actions)
        viewModel.onOwnUserActionClick(ChatAction.Delete, own)
        viewModel.onDeleteCommentClick((viewModel.state.value as ChatAlertState.ConfirmDeleteComment).commentId)
        waitFor { viewModel.texts() == listOf("Welcome to the community!") }
        viewModel.onMoreCommentClick(other)
        assertTrue(viewModel.state.value is ChatAlertState.OtherUserCommentActions)
        viewModel.blockAuthorOfComment(other)
        // Blocking removes the remaining message, and the server records author 2 as blocked.
        waitFor { viewModel.texts().isEmpty() && 2 in server.blocked }
    }

    @Test
    fun adapterShowsTheLoadingAndNoItemsCellsByItsRules() {
        val config = App.configuration.commentsScreen
        val adapter = CommentsAdapter(ChatMessageCellBuilder(config), config)
        // An empty adapter shows just the loading cell. Two items add it as a third row. Turning
        // it off leaves 2 rows, and displayNoItems collapses everything to one row that is not a
        // loading cell.
        assertEquals(1, adapter.itemCount)
        assertTrue(adapter.isLoadingCell(0))
        adapter.items = open().comments.value!!
        assertEquals(3, adapter.itemCount)
        assertEquals(listOf(false, false, true), (0..2).map { adapter.isLoadingCell(it) })
        adapter.displayLoadingCell = false
        assertEquals(2, adapter.itemCount)
        adapter.displayNoItems = true
        assertEquals(1, adapter.itemCount)
        assertEquals(false, adapter.isLoadingCell(0))
    }
}
