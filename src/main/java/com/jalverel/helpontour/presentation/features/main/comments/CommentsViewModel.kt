/*
 * Keeps the comments screen of one post as a single Compose-observable CommentsState. Every change
 * replaces that state with a copy. load reads the config, then fetches the post and the first
 * page. Paging, reply loading, likes, deletes and sends then rewrite the comment list by id
 * through changeItem or changeComment, which reach both top-level comments and their loaded
 * replies. Each request runs inside io on the IO dispatcher within launch on the main dispatcher,
 * so state writes stay on main. Failures are logged and shown as one error string. Mention lookups
 * run in their own scope, fetchUsersToMentionScope.
 */
package com.jalverel.helpontour.presentation.features.main.comments

import androidx.compose.runtime.*
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.*
import com.jalverel.helpontour.R
import com.jalverel.helpontour.core.ResourcesProvider
import com.jalverel.helpontour.core.coroutines.*
import com.jalverel.helpontour.core.extensions.findMentionNameRange
import com.jalverel.helpontour.core.featureFlags.FeatureFlagsProvider
import com.jalverel.helpontour.core.logging.HandleLoggingUseCase
import com.jalverel.helpontour.data.models.PostDTO
import com.jalverel.helpontour.domain.block.BlockUseCase
import com.jalverel.helpontour.domain.comment.*
import com.jalverel.helpontour.domain.configuration.postWithComments.*
import com.jalverel.helpontour.domain.like.UpdateLikeStateUseCase
import com.jalverel.helpontour.domain.post.GetPostUseCase
import com.jalverel.helpontour.domain.report.ReportUseCase
import com.jalverel.helpontour.domain.user.*
import com.jalverel.helpontour.presentation.usecase.userpolicy.UserPolicy
import kotlinx.coroutines.*

data class CommentsState(
    val config: CommentConfigUI? = null,
    val showLikeButton: Boolean = false,
    val post: PostDTO? = null,
    /** Newest first; each comment's loaded replies oldest first. */
    val comments: List<CommentItem.Comment> = emptyList(),
    val nextPage: Int? = null,
    val visibleReplies: Set<Int> = emptySet(),
    val replyTo: CommentItem.Comment? = null,
    val input: TextFieldValue = TextFieldValue(),
    val mentionNames: List<String> = emptyList(),
    val optionsFor: CommentItem? = null,
    val isOwnComment: Boolean = false,
    val error: String? = null,
)

class CommentsViewModel(
    private val getCommentsConfigurationUseCase: GetCommentsConfigurationUseCase,
    private val getPostUseCase: GetPostUseCase,
    private val getCommentsUseCase: GetCommentsUseCase,
    private val getRepliesUseCase: GetRepliesUseCase,
    private val sendCommentUseCase: SendCommentUseCase,
    private val getUsersToMentionUseCase: GetUsersToMentionUseCase,
    private val deleteCommentUseCase: DeleteCommentUseCase,
    private val reportUseCase: ReportUseCase,
    private val blockUseCase: BlockUseCase,
    private val isOwnUserUseCase: IsOwnUserUseCase,
    private val updateLikeStateUseCase: UpdateLikeStateUseCase,
    private val userPolicy: UserPolicy,
    private val fetchUsersToMentionScope: CancelableMainScope,
    private val dispatcherProvider: DispatcherProvider,
    private val resourcesProvider: ResourcesProvider,
    private val handleLoggingUseCase: HandleLoggingUseCase,
    private val featureFlagsProvider: FeatureFlagsProvider
) : ViewModel() {

    // The private setter keeps every change inside this class. Each update copies the whole state,
    // so Compose readers see one consistent value per write.
    var state by mutableStateOf(CommentsState())
        private set
    // Set by load and read with !! by paging, sending and reloading, so those calls must only run
    // after load.
    private var postId: Int? = null

    // The mention scope is separate from viewModelScope, so it is cancelled here by hand when the
    // ViewModel is cleared.
    override fun onCleared() = fetchUsersToMentionScope.cancel()

    fun load(postId: Int) {
        // A repeated load for the same post does nothing, so the loaded comments, paging and
        // visible replies are kept.
        if (this.postId == postId) return
        this.postId = postId
        // The config and the flag are read synchronously. The post and the first page then load in
        // two separate coroutines, in either order.
        state = state.copy(config = getCommentsConfigurationUseCase(), showLikeButton = featureFlagsProvider.showLikeButton)
        launch {
            val post = io { getPostUseCase(postId) }
            state = state.copy(post = post)
        }
        loadFirstPage()
    }

    // Replaces the whole list with page 1 and resets nextPage. Replies are made visible for each
    // comment that arrived with some replies already attached. Also used to fetch again after a
    // block.
    private fun loadFirstPage() = launch {
        val page = io { getCommentsUseCase(postId!!, 1) }
        state = state.copy(
            comments = page.items,
            nextPage = page.nextPage,
            visibleReplies = page.items.filter { it.repliesInfo?.replies.orEmpty().isNotEmpty() }.map { it.id }.toSet()
        )
    }

    fun loadNextPage() {
        val page = state.nextPage ?: return
        // nextPage is cleared before the request, so repeated calls while a page loads return at
        // the guard. It is restored from the result. After a failure it stays null, which stops
        // further paging.
        state = state.copy(nextPage = null)
        launch {
            val result = io { getCommentsUseCase(postId!!, page) }
            // Items whose id is already listed are skipped, so overlapping pages never list a
            // comment twice.
            val known = state.comments.map { it.id }.toSet()
            state = state.copy(comments = state.comments + result.items.filter { it.id !in known }, nextPage = result.nextPage)
        }
    }

    /**
     * FORWARD loads the next replies, hides them when the last page is shown, or shows them again
     * when they are loaded but hidden; BACKWARD loads earlier ones. A tap while loading does nothing.
     */
    fun onLoadRepliesClick(comment: CommentItem.Comment, operation: PaginatingOperation) {
        // Cases are checked in order. If a load is running, the tap is ignored. FORWARD on the
        // last page while replies are shown hides them. FORWARD while hidden but with replies
        // loaded only shows them. Anything else, such as BACKWARD, or FORWARD with more to fetch
        // or nothing loaded, fetches a page.
        val forward = operation == PaginatingOperation.FORWARD
        val visible = comment.id in state.visibleReplies
        when {
            comment.forwardRepliesLoading || comment.backwardRepliesLoading -> return
            forward && comment.isRepliesLastPage && visible -> setRepliesVisible(comment.id, false)
            forward && !visible && !comment.repliesInfo?.replies.isNullOrEmpty() -> setRepliesVisible(comment.id, true)
            else -> loadReplies(comment, operation, forward)
        }
    }

    private fun loadReplies(comment: CommentItem.Comment, operation: PaginatingOperation, forward: Boolean) {
        // Only the flag for the chosen direction is set. The loading check in onLoadRepliesClick
        // blocks further taps until both flags are reset, either on success or in onError.
        changeComment(comment.id) { it.copy(forwardRepliesLoading = forward, backwardRepliesLoading = !forward) }
        launch(onError = { changeComment(comment.id) { it.copy(forwardRepliesLoading = false, backwardRepliesLoading = false) } }) {
            val page = io { getRepliesUseCase(comment, operation) }
            changeComment(comment.id) {
                // A comment with no loaded replies starts from zero counters and an empty list.
                val old = it.repliesInfo ?: RepliesInfo(0, emptyList(), 0)
                // Forward appends the page and takes the after-count from it; the before-count
                // comes from the page only on the first load. Example: 3 old replies with previous
                // 2, plus a page of 5 with after 4, gives RepliesInfo(2, 8 replies, 4). Backward
                // prepends the page and keeps the old after-count.
                val info = if (forward) {
                    val previous = if (old.replies.isEmpty()) page.previousRepliesCounter else old.previousRepliesCounter
                    RepliesInfo(previous, old.replies + page.replies, page.afterRepliesCounter)
                } else {
                    RepliesInfo(page.previousRepliesCounter, page.replies + old.replies, old.afterRepliesCounter)
                }
                it.copy(repliesInfo = info, forwardRepliesLoading = false, backwardRepliesLoading = false)
            }
            // A fetched page is always shown, even if the replies were hidden before.
            setRepliesVisible(comment.id, true)
        }
    }

    private fun setRepliesVisible(commentId: Int, visible: Boolean) {
        state = state.copy(visibleReplies = if (visible) state.visibleReplies + commentId else state.visibleReplies - commentId)
    }

    // Sends the toggled state and applies the like the server returns, for a comment or a reply.
    // The UI changes only after the call succeeds.
    fun onLikeClick(comment: CommentItem) = launch {
        val like = io { updateLikeStateUseCase(comment.id, !comment.like.likedByMe) }
        changeItem(comment.id) { it.withLike(like) }
    }

    fun onReplyClick(comment: CommentItem) {
        // Only a top-level comment can be a reply target. Passing a reply sets replyTo to null.
        state = state.copy(replyTo = comment as? CommentItem.Comment)
    }

    fun onDismissReply() {
        state = state.copy(replyTo = null)
    }

    fun onMoreOptionsClick(comment: CommentItem) {
        // isOwnComment is worked out from the author once, when the options open.
        state = state.copy(optionsFor = comment, isOwnComment = isOwnUserUseCase(comment.author.id))
    }

    fun onDismissDialog() {
        // Closes the options and any error message in one step.
        state = state.copy(optionsFor = null, error = null)
    }

    // The item leaves the list only after the server delete succeeds. A top-level comment goes
    // together with its loaded replies; a removed reply lowers its parent's total.
    fun onDeleteClick(comment: CommentItem) = afterOptions {
        io { deleteCommentUseCase(comment.id) }
        changeItem(comment.id) { null }
    }

    fun onReportClick(comment: CommentItem) = afterOptions { io { reportUseCase(comment.id) } }

    fun onBlockClick(comment: CommentItem) = afterOptions {
        io { blockUseCase(comment.author.id) }
        // Fetches the first page again, which replaces the list and drops any later pages loaded
        // so far.
        loadFirstPage()
    }

    // The options close at once, before the request. Failures go to the shared error handling in
    // launch.
    private fun afterOptions(action: suspend () -> Unit) {
        state = state.copy(optionsFor = null)
        launch { action() }
    }

    fun onInputChange(input: TextFieldValue) {
        state = state.copy(input = input)
        // Looks for a mention range around the cursor start. With no range, the suggestions are
        // cleared instead of queried.
        val range = input.text.findMentionNameRange(input.selection.start)
        fetchUsersToMentionScope.launchCancelingLast {
            val names = if (range == null) emptyList() else try {
                io { getUsersToMentionUseCase(input.text.substring(range)) }
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                handleLoggingUseCase(exception)
                emptyList()
            }
            state = state.copy(mentionNames = names)
        }
    }

    fun onMentionSelected(name: String) {
        val input = state.input
        // The name and one trailing space replace the range, and the cursor goes right after that
        // space. Example: a range starting at 4 with the name "anna" puts the cursor at 4 + 4 + 1
        // = 9.
        val range = input.text.findMentionNameRange(input.selection.start) ?: return
        val text = input.text.replaceRange(range, "$name ")
        state = state.copy(input = TextFieldValue(text, TextRange(range.first + name.length + 1)), mentionNames = emptyList())
    }

    fun onSendClick() {
        val text = state.input.text
        // Blank input is ignored with no feedback. A policy refusal shows the error text and sends
        // nothing.
        if (text.isBlank()) return
        if (!userPolicy.canSendComments()) {
            state = state.copy(error = resourcesProvider.getString(R.string.comments_send_not_allowed))
            return
        }
        // The text and replyTo are captured before launching, so edits made during the send don't
        // change what is sent. The input is cleared only after success; after a failure it is
        // kept.
        val replyTo = state.replyTo
        launch {
            val sent = io { sendCommentUseCase(postId!!, text, replyTo?.id) }
            // A Comment result goes to the top of the newest-first list. Any other result is
            // treated as a reply to replyTo.
            if (sent is CommentItem.Comment) {
                state = state.copy(comments = listOf(sent) + state.comments)
            } else if (replyTo != null) {
                changeComment(replyTo.id) {
                    val info = it.repliesInfo ?: RepliesInfo(0, emptyList(), 0)
                    // A reply goes after the loaded ones only when they reach the last reply.
                    it.copy(
                        totalRepliesCounter = (it.totalRepliesCounter ?: 0) + 1,
                        repliesInfo = if (info.afterRepliesCounter == 0) info.copy(replies = info.replies + sent as CommentItem.Reply)
                        else info.copy(afterRepliesCounter = info.afterRepliesCounter + 1)
                    )
                }
                // The parent's replies are shown after a send, even if they were hidden.
                setRepliesVisible(replyTo.id, true)
            }
            state = state.copy(input = TextFieldValue(), replyTo = null, mentionNames = emptyList())
        }
    }

    // The id must belong to a top-level comment, because the cast fails for a reply.
    private fun changeComment(id: Int, change: (CommentItem.Comment) -> CommentItem.Comment) =
        changeItem(id) { change(it as CommentItem.Comment) }

    /** A null change removes the item. */
    private fun changeItem(id: Int, change: (CommentItem) -> CommentItem?) {
        // Matches a top-level comment first, then searches each comment's loaded replies; a match
        // in the replies rewrites only that parent. When a reply is removed, totalRepliesCounter
        // drops by the number removed, so 5 becomes 4. A null total stays null.
        state = state.copy(comments = state.comments.mapNotNull { comment ->
            if (comment.id == id) return@mapNotNull change(comment) as CommentItem.Comment?
            val info = comment.repliesInfo
            if (info == null || info.replies.none { it.id == id }) return@mapNotNull comment
            val replies = info.replies.mapNotNull { if (it.id == id) change(it) as CommentItem.Reply? else it }
            comment.copy(
                repliesInfo = info.copy(replies = replies),
                totalRepliesCounter = comment.totalRepliesCounter?.minus(info.replies.size - replies.size)
            )
        })
    }

    // Both branches copy their own subtype, so the result keeps the exact type of the item.
    private fun CommentItem.withLike(like: Like) = when (this) {
        is CommentItem.Comment -> copy(like = like)
        is CommentItem.Reply -> copy(like = like)
    }

    // Runs the call on the IO dispatcher and resumes on the caller's dispatcher, so the state
    // writes after it happen on main.
    private suspend fun <T> io(block: suspend () -> T): T = withContext(dispatcherProvider.io) { block() }

    // Every coroutine here goes through this wrapper. Cancellation is rethrown so scope
    // cancellation ends work quietly. Any other exception is logged, then onError undoes local
    // flags, then the generic error string is shown.
    private fun launch(onError: () -> Unit = {}, block: suspend () -> Unit) =
        viewModelScope.launch(dispatcherProvider.main) {
            try {
                block()
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                handleLoggingUseCase(exception)
                onError()
                state = state.copy(error = resourcesProvider.getString(R.string.comments_error))
            }
        }
}
