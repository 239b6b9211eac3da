/*
 * Loads a post's livestream, then builds a LivestreamViewModel that plays it in the layout's
 * player view and runs its chat. Player status appears as the progress, paused or ended views, and
 * the viewer count fills a label. The chat reuses the shared message list and input helpers.
 * Errors from loading or from the view model appear as dialogs. newInstance is how the post id
 * reaches onViewCreated.
 */
package com.jalverel.helpontour.presentation.legacy.modules.livestream

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.*
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.ivs.player.PlayerView
import com.jalverel.helpontour.App
import com.jalverel.helpontour.R
import com.jalverel.helpontour.data.legacy.api.LegacyApi
import com.jalverel.helpontour.data.models.LivestreamDTO
import com.jalverel.helpontour.presentation.legacy.modules.comments.*

class LivestreamFragment : Fragment(R.layout.fragment_livestream) {
    lateinit var viewModel: LivestreamViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws when no arguments were set, so the fragment must be created
        // through newInstance.
        val postId = requireArguments().getInt(POST_ID)
        LegacyApi.request<LivestreamDTO>("posts/$postId/livestream", onError = { showError(it.description) }) {
            // Binding is skipped when the response arrives after the view is gone.
            if (getView() != null) bind(view, it)
        }
    }

    private fun bind(view: View, livestream: LivestreamDTO) {
        viewModel = ViewModelProvider(this, viewModelFactory {
            initializer {
                LivestreamViewModel(
                    Uri.parse(livestream.playbackUrl), livestream.id, livestream.chat.id, livestream.chat.messagesUrlLegacy,
                    App.messagesStore, App.userRepository.user?.id, App.actionCableManager
                )
            }
        })[LivestreamViewModel::class.java]
        val owner = viewLifecycleOwner
        val playerView = view.requireViewById<PlayerView>(R.id.player)
        // The player view's player is read each time the supplier is invoked, not once here.
        viewModel.getPlayer = { playerView.player }
        viewModel.isProgressBarVisible.observe(owner) { view.requireViewById<View>(R.id.progress).isVisible = it }
        viewModel.isPauseMessageVisible.observe(owner) { view.requireViewById<View>(R.id.paused).isVisible = it }
        viewModel.isLivestreamEnded.observe(owner) { view.requireViewById<View>(R.id.ended).isVisible = it }
        viewModel.viewersCount.observe(owner) {
            // A null count sets null text and clears the label. A count such as 42 is formatted
            // through livestream_viewers.
            view.requireViewById<TextView>(R.id.viewers).text = it?.let { count -> getString(R.string.livestream_viewers, count) }
        }

        val adapter = bindMessages(view, viewModel::loadNextPage)
        viewModel.comments.observe(owner) { adapter.update { items = it } }
        viewModel.isNextPageActivityIndicatorVisible.observe(owner) { adapter.update { displayLoadingCell = it } }
        viewModel.scrollToLastComment = { view.requireViewById<RecyclerView>(R.id.messages).scrollToPosition(0) }
        val input = view.requireViewById<EditText>(R.id.input)
        // Selection positions are ignored, since no mention picker is bound on this screen.
        viewModel.replaceInputValue = input.bindInput { text, _, _ -> viewModel.onInputTextChanged(text) }
        viewModel.isTextInputEnabled.observe(owner) { input.isEnabled = it }
        val send = view.requireViewById<Button>(R.id.send)
        send.setOnClickListener { viewModel.sendMessage() }
        viewModel.isSendButtonEnabled.observe(owner) { send.isEnabled = it }
        // Null means no error. Closing the dialog in any way tells the view model to clear the
        // error.
        viewModel.alertError.observe(owner) { error -> error?.let { showError(it) { viewModel.dismissErrorMessage() } } }

        // The order matches the chat screen: these run once every observer is attached.
        viewModel.resetState()
        viewModel.reloadHistory()
        viewModel.startToObserveMessageChanges()
    }

    private fun showError(text: String, onClose: () -> Unit = {}) {
        // With no context the function returns without showing anything. The dismiss listener
        // fires however the dialog closes.
        AlertDialog.Builder(context ?: return).setMessage(text).setOnDismissListener { onClose() }.show()
    }

    companion object {
        private const val POST_ID = "postId"

        fun newInstance(postId: Int) = LivestreamFragment().apply { arguments = bundleOf(POST_ID to postId) }
    }
}
