/*
 * Shows one post's comments screen in Compose inside a fragment. The fragment gets its view model
 * from App.commentsViewModelFactory and starts loading the post id from its arguments. It hands
 * URLs to an ACTION_VIEW intent. CommentsScreen draws from viewModel.state in a fixed order: the
 * post header, comments and a paging row in one list, then mention suggestions, the reply banner
 * and the input row. Option and error dialogs are drawn on top. Every user action goes back to the
 * view model.
 */
package com.jalverel.helpontour.presentation.features.main.comments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.*
import androidx.lifecycle.viewmodel.*
import com.jalverel.helpontour.App
import com.jalverel.helpontour.presentation.components.text.*
import com.jalverel.helpontour.presentation.features.main.comments.composable.CommentComposable

class CommentsFragment : Fragment() {
    /**
     * viewModels keeps one instance in the fragment's ViewModelStore across configuration changes.
     * The factory's get() runs only when the store has no instance yet.
     */
    val viewModel: CommentsViewModel by viewModels {
        viewModelFactory { initializer { App.commentsViewModelFactory.get() } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply {
            // This runs on every onCreateView, including after rotation or a return from the back
            // stack, while the view model outlives the view. requireArguments throws if the
            // fragment was not created through newInstance.
            viewModel.load(requireArguments().getInt(POST_ID))
            setContent { CommentsScreen(viewModel) { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
        }

    companion object {
        private const val POST_ID = "postId"

        /**
         * Only newInstance sets POST_ID. The arguments Bundle survives fragment recreation.
         */
        fun newInstance(postId: Int) = CommentsFragment().apply { arguments = bundleOf(POST_ID to postId) }
    }
}

@Composable
private fun CommentsScreen(viewModel: CommentsViewModel, open: (url: String) -> Unit) {
    val state = viewModel.state
    // Nothing is drawn until the configuration has loaded, because the composable returns early
    // while config is null.
    val config = state.config ?: return
    val info = config.infoLabelParamsUI
    Column(Modifier.fillMaxSize()) {
        LazyColumn(Modifier.weight(1f)) {
            // The header row appears only once the post has loaded, with a null username or
            // comment shown as empty.
            state.post?.let { post ->
                item {
                    Column(Modifier.padding(16.dp)) {
                        TextWithConfig(post.authorDTO?.username.orEmpty(), config.commentItemConfigUI.usernameStateListParamsUI)
                        TextWithConfig(post.comment.orEmpty(), config.commentItemConfigUI.bodyLabelParamsUI)
                    }
                }
            }
            // Keying by id ties each item's state to its comment. LazyColumn throws if two
            // comments share an id.
            items(state.comments, key = { it.id }) { comment ->
                CommentComposable(
                    commentConfig = config,
                    comment = comment,
                    onReplyClick = viewModel::onReplyClick,
                    onMoreOptionsClick = viewModel::onMoreOptionsClick,
                    onUserClick = { author -> author.publicProfileUrl?.let(open) },
                    onLikeClick = viewModel::onLikeClick,
                    onLoadRepliesClick = viewModel::onLoadRepliesClick,
                    onLinkClick = { open(it.url) },
                    showLikeButton = state.showLikeButton,
                    isRepliesVisible = comment.id in state.visibleReplies
                )
            }
            // The progress row at the end triggers paging. When it is composed, LaunchedEffect
            // calls loadNextPage for that page value and relaunches when nextPage changes, for
            // example from 2 to 3. Because LazyColumn drops off-screen items, scrolling away and
            // back can relaunch it for the same page. The row disappears once nextPage is null.
            state.nextPage?.let { page ->
                item {
                    LaunchedEffect(page) { viewModel.loadNextPage() }
                    CircularProgressIndicator(Modifier.padding(16.dp))
                }
            }
        }
        // Each suggestion is a full-width "@name" row that passes the bare name back to the view
        // model.
        state.mentionNames.forEach { name ->
            TextClickable("@$name", info, { viewModel.onMentionSelected(name) }, Modifier.fillMaxWidth().padding(8.dp))
        }
        // The banner shows the reply target's name, and Cancel clears the reply through
        // onDismissReply.
        state.replyTo?.let {
            Row(Modifier.padding(8.dp)) {
                TextWithConfig("Replying to ${it.author.name}", info, Modifier.weight(1f))
                TextClickable("Cancel", info, viewModel::onDismissReply)
            }
        }
        Row(Modifier.padding(8.dp)) {
            TextField(state.input, viewModel::onInputChange, Modifier.weight(1f), placeholder = { Text("Write a comment") })
            // Send stays disabled while the input is empty or only whitespace.
            Button(viewModel::onSendClick, Modifier.padding(start = 8.dp), enabled = state.input.text.isNotBlank()) { Text("Send") }
        }
    }
    // The dialog offers only Delete for the user's own comment, and Report and Block for anyone
    // else's.
    state.optionsFor?.let { comment ->
        AlertDialog(
            onDismissRequest = viewModel::onDismissDialog,
            buttons = {
                Column(Modifier.padding(8.dp)) {
                    if (state.isOwnComment) {
                        TextButton({ viewModel.onDeleteClick(comment) }) { Text("Delete") }
                    } else {
                        TextButton({ viewModel.onReportClick(comment) }) { Text("Report comment") }
                        TextButton({ viewModel.onBlockClick(comment) }) { Text("Block author") }
                    }
                }
            }
        )
    }
    // Dismissing the error dialog and pressing OK both call onDismissDialog.
    state.error?.let {
        AlertDialog(
            onDismissRequest = viewModel::onDismissDialog,
            text = { Text(it) },
            confirmButton = { TextButton(viewModel::onDismissDialog) { Text("OK") } }
        )
    }
}
