/*
 * Loads the community chat from the legacy API, then builds a ChatViewModel for it and wires its
 * LiveData values and callbacks to the message list, input, send button, reply bar and mention
 * picker. Binding happens only after the request succeeds, so viewModel stays uninitialized until
 * then. User actions flow back as view model calls. The view model's alert state drives show,
 * which keeps at most one dialog open.
 */
package com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat

import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.*
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.App
import com.jalverel.helpontour.R
import com.jalverel.helpontour.data.legacy.api.LegacyApi
import com.jalverel.helpontour.data.models.ChatDTO
import com.jalverel.helpontour.presentation.legacy.modules.comments.*

class ChatFragment : Fragment(R.layout.fragment_chat) {
    lateinit var viewModel: ChatViewModel
    private var dialog: AlertDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both callbacks may run after the view is gone. The error branch does nothing when the
        // fragment has no context. The success branch binds only while getView() is non-null,
        // because viewLifecycleOwner would throw without a view.
        LegacyApi.request<ChatDTO>("community", onError = {
            context?.let { context -> AlertDialog.Builder(context).setMessage(it.description).show() }
        }) { chat ->
            if (getView() != null) bind(view, chat)
        }
    }

    private fun bind(view: View, chat: ChatDTO) {
        // The factory runs only when no ChatViewModel is stored for this fragment yet, so a later
        // bind reuses the existing one and ignores the initializer's new arguments.
        viewModel = ViewModelProvider(this, viewModelFactory {
            initializer {
                ChatViewModel(chat.id, chat.messagesUrlLegacy, chat.usernamesUrl, App.messagesStore, App.userRepository.user?.id, App.actionCableManager)
            }
        })[ChatViewModel::class.java]
        // Observers follow the view lifecycle, so they stop when this view is destroyed rather
        // than when the fragment is.
        val owner = viewLifecycleOwner
        val adapter = bindMessages(view, viewModel::loadNextPage)
        adapter.onReplyPressed = viewModel::replyToMessageAtPosition
        adapter.onMoreButtonTap = viewModel::onMoreCommentClick
        viewModel.comments.observe(owner) { adapter.update { items = it } }
        viewModel.isNoItemsVisible.observe(owner) { adapter.update { displayNoItems = it } }
        viewModel.isNextPageActivityIndicatorVisible.observe(owner) { adapter.update { displayLoadingCell = it } }
        // Position 0 is the target because the list puts the newest message first, as the expected
        // order in ChatTest shows.
        viewModel.scrollToLastComment = { view.requireViewById<RecyclerView>(R.id.messages).scrollToPosition(0) }

        val input = view.requireViewById<EditText>(R.id.input)
        // The function that bindInput returns is kept so the view model can rewrite the field, as
        // a reply does when it inserts a mention. Each edit reports the text before the selection.
        viewModel.replaceInputValue = input.bindInput { text, start, end ->
            viewModel.onInputTextChanged(text)
            viewModel.onInputTextSelectionChanged(start, end)
        }
        viewModel.isTextInputEnabled.observe(owner) { input.isEnabled = it }
        val send = view.requireViewById<Button>(R.id.send)
        send.setOnClickListener { viewModel.sendMessage() }
        viewModel.isSendButtonEnabled.observe(owner) { send.isEnabled = it }
        viewModel.isProgressBarVisible.observe(owner) { view.requireViewById<View>(R.id.progress).isVisible = it }

        val replyBar = view.requireViewById<View>(R.id.reply_bar)
        view.requireViewById<View>(R.id.reply_dismiss).setOnClickListener { viewModel.dismissReply() }
        viewModel.replyingToUserName.observe(owner) {
            // The bar shows only while a reply target name is set. The text is formatted either
            // way.
            replyBar.isVisible = it != null
            view.requireViewById<TextView>(R.id.reply_text).text = getString(R.string.chat_replying_to, it)
        }

        val mentions = view.requireViewById<ListView>(R.id.mentions)
        val names = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        mentions.adapter = names
        // The name is read from the adapter at tap time, so it matches the list that the last
        // mentionPickerValues emission filled.
        mentions.setOnItemClickListener { _, _, position, _ -> viewModel.onMentionNameSelected(names.getItem(position)!!) }
        viewModel.mentionPickerValues.observe(owner) {
            // Clearing first keeps the list equal to the latest emitted names instead of appending
            // to the old ones.
            names.clear()
            names.addAll(it)
        }
        viewModel.isMentionPickerVisible.observe(owner) { mentions.isVisible = it }
        viewModel.isMentionPickerActivityIndicatorVisible.observe(owner) {
            view.requireViewById<View>(R.id.mentions_progress).isVisible = it
        }
        viewModel.state.observe(owner, ::show)

        // These calls run last, after every observer and callback is in place, so any values they
        // publish reach the views.
        viewModel.resetState()
        viewModel.reloadHistory()
        viewModel.startToObserveMessageChanges()
    }

    // Any open dialog is dismissed first. Each branch returns a configured builder; None returns
    // null, so nothing shows and dialog ends up null. The shown dialog is kept for the next
    // dismissal. Own-comment items are labelled with the enum names, for example Delete.
    private fun show(state: ChatAlertState) {
        dialog?.dismiss()
        // A back press or an outside tap cancels the dialog, which reports the close to the view
        // model.
        val builder = AlertDialog.Builder(requireContext()).setOnCancelListener { viewModel.onAlertClosed() }
        dialog = when (state) {
            ChatAlertState.None -> null
            is ChatAlertState.Error -> builder.setMessage(state.text)
                .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.onAlertClosed() }
            is ChatAlertState.OwnUserCommentActions -> builder.setItems(state.actions.map { it.name }.toTypedArray()) { _, which ->
                viewModel.onOwnUserActionClick(state.actions[which], state.commentId)
            }
            is ChatAlertState.OtherUserCommentActions -> builder.setItems(R.array.chat_other_user_actions) { _, which ->
                viewModel.onAlertClosed()
                // Item 0 reports the comment, item 1 blocks its author, and any other index
                // reports the author. onAlertClosed runs before each of these.
                when (which) {
                    0 -> viewModel.reportComment(state.commentId)
                    1 -> viewModel.blockAuthorOfComment(state.commentId)
                    else -> viewModel.reportAuthorOfComment(state.commentId)
                }
            }
            is ChatAlertState.ConfirmDeleteComment -> builder.setMessage(R.string.chat_confirm_delete)
                .setPositiveButton(R.string.chat_delete) { _, _ -> viewModel.onDeleteCommentClick(state.commentId) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> viewModel.onAlertClosed() }
        }?.show()
    }
}
