/*
 * Drives a chat screen for one chat id by wrapping a CommentsService built over an ActionCable
 * messages subscription and exposing the screen's state as LiveData. The view reports input text
 * and cursor position. The cursor position decides whether a mention name is being typed, which
 * sets a filter that triggers a debounced name lookup for the mention picker. Send, report, block
 * and delete first disable controls or show progress, then restore them in the service callbacks
 * and turn failures into ChatAlertState.Error. Listener callbacks from the service feed new DTO
 * lists and paging changes back in, and the DTOs are mapped to ChatMessage before they reach the
 * view.
 */
package com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalverel.helpontour.App
import com.jalverel.helpontour.core.extensions.findMentionNameRange
import com.jalverel.helpontour.data.legacy.MessagesStore
import com.jalverel.helpontour.data.legacy.api.ApiError
import com.jalverel.helpontour.data.models.ChatMessageDTO
import com.jalverel.helpontour.data.models.toDomain
import com.jalverel.helpontour.domain.websocket.ActionCableManager
import com.jalverel.helpontour.presentation.legacy.misc.Debouncer
import com.jalverel.helpontour.presentation.legacy.models.ChatMessage
import com.jalverel.helpontour.presentation.legacy.modules.comments.CommentsService
import com.jalverel.helpontour.presentation.legacy.modules.comments.CommentsServiceListener
import com.vinted.actioncable.client.kotlin.Subscription
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatViewModel(
    private val chatId: Int,
    urlString: String,
    usernamesUrl: String?,
    messagesStore: MessagesStore,
    private val currentUserId: Int?,
    private val actionCableManager: ActionCableManager
) : ViewModel(), CommentsServiceListener {

    // INPUT
    var scrollToLastComment: (() -> Unit)? = null

    /**
     * Callback the view installs to edit its text field, given the inserted text and the range it
     * replaces. A mention pick passes the mention range, a reply passes an empty range at the
     * cursor, and a successful send passes "" with null to clear the field.
     */
    var replaceInputValue: ((new: String, range: IntRange?) -> Unit)? = null

    // OUTPUT
    private val _comments = MutableLiveData<List<ChatMessage>>()
    private val _isNoItemsVisible = MutableLiveData<Boolean>()
    private val _isNextPageActivityIndicatorVisible = MutableLiveData<Boolean>()
    private val _isProgressBarVisible = MutableLiveData<Boolean>()
    private val _isSendButtonEnabled = MutableLiveData<Boolean>()
    private val _isTextInputEnabled = MutableLiveData<Boolean>()
    private val _replyingToUserName = MutableLiveData<String?>()
    private val _isMentionPickerVisible = MutableLiveData<Boolean>()
    private val _mentionPickerValues = MutableLiveData<List<String>>()
    private val _isMentionPickerActivityIndicatorVisible = MutableLiveData<Boolean>()
    private val _alertState = MutableLiveData<ChatAlertState>()

    /**
     * Local copy of the view's text as last reported. Sending, mention replacement and reply
     * insertion all work on this copy, so the view must report every change.
     */
    private var inputText = ""
    private var lastSelectionStart = 0
    private var updateCommentsJob: Job? = null
    /**
     * Delegates.observable runs on every assignment, even of the same value, so each selection
     * event schedules a mention lookup.
     */
    private var usernameFilter: String? by Delegates.observable(null) { _, _, _ ->
        fetchMentions()
    }
    /**
     * Setting a message publishes its author name for the reply banner, and null hides the banner.
     */
    private var replyToMessage: ChatMessage? by Delegates.observable(null) { _, _, new ->
        _replyingToUserName.value = new?.author?.name
    }

    private val userLookupDebouncer = Debouncer(300)
    /**
     * Created at construction for this chat, shared with the service, and detached from the
     * consumer in onCleared.
     */
    private val subscription: Subscription = actionCableManager.createMessagesSubscriptionLegacy(chatId)

    private val commentsService = CommentsService(
        commentsUrl = urlString,
        usernamesUrl = usernamesUrl,
        subscription = subscription,
        messagesStore = messagesStore,
        currentUserId = currentUserId
    )

    /**
     * Property initializers and init run in textual order, so this block must stay below
     * commentsService. The first call looks up with an empty filter, and because the picker has no
     * values yet it shows the indicator.
     */
    init {
        fetchMentions()
        commentsService.setListener(this)
    }

    val comments: LiveData<List<ChatMessage>>
        get() = _comments
    val isNoItemsVisible: LiveData<Boolean>
        get() = _isNoItemsVisible
    val isNextPageActivityIndicatorVisible: LiveData<Boolean>
        get() = _isNextPageActivityIndicatorVisible
    val isProgressBarVisible: LiveData<Boolean>
        get() = _isProgressBarVisible
    val isSendButtonEnabled: LiveData<Boolean>
        get() = _isSendButtonEnabled
    val isTextInputEnabled: LiveData<Boolean>
        get() = _isTextInputEnabled
    val replyingToUserName: LiveData<String?>
        get() = _replyingToUserName
    val isMentionPickerVisible: LiveData<Boolean>
        get() = _isMentionPickerVisible
    val mentionPickerValues: LiveData<List<String>>
        get() = _mentionPickerValues
    val isMentionPickerActivityIndicatorVisible: LiveData<Boolean>
        get() = _isMentionPickerActivityIndicatorVisible
    val state: LiveData<ChatAlertState>
        get() = _alertState

    override fun onCleared() {
        super.onCleared()
        actionCableManager.consumer.subscriptions.remove(subscription)
    }

    /**
     * Restores the controls to their idle state and republishes the service's current messages.
     * The empty-state flag is set false here and then recomputed once updateComments finishes
     * mapping. The reply target is left as it is.
     */
    fun resetState() {
        inputText = ""
        _isProgressBarVisible.value = false
        _isNextPageActivityIndicatorVisible.value = commentsService.isNextPageAvailable
        _isSendButtonEnabled.value = false
        _isTextInputEnabled.value = true
        _isNoItemsVisible.value = false
        _isMentionPickerVisible.value = false

        updateComments(
            messages = commentsService.messages
        )
    }

    /**
     * Any non-empty text enables send, including text made only of whitespace.
     */
    fun onInputTextChanged(text: String) {
        inputText = text
        _isSendButtonEnabled.value = text.isNotEmpty()
    }

    /**
     * If findMentionNameRange finds a range at the cursor, the text in that range becomes the
     * filter; otherwise the filter becomes null and the lookup runs unfiltered. selEnd is ignored.
     */
    fun onInputTextSelectionChanged(selStart: Int, @Suppress("UNUSED_PARAMETER") selEnd: Int) {
        lastSelectionStart = selStart
        val range = inputText.findMentionNameRange(selStart)
        usernameFilter = range?.let {
            inputText.substring(it)
        }
    }

    fun onMentionNameSelected(name: String) {
        // The range is recomputed from the stored cursor, and if there is none the pick does
        // nothing. For a range r and the name "ann", the characters in r become "ann ".
        val range = inputText.findMentionNameRange(lastSelectionStart) ?: return
        val newString = name + ' '
        // Goes through onInputTextChanged so that the local copy and the send button stay in step
        // with the edit sent to the view.
        onInputTextChanged(inputText.replaceRange(range, newString))
        replaceInputValue?.invoke(newString, range)
    }

    fun reloadHistory() {
        commentsService.reloadHistory()
    }

    fun startToObserveMessageChanges() {
        commentsService.startToObserveMessageChanges()
    }

    fun loadNextPage() {
        commentsService.loadNextPage()
    }

    /**
     * Text whose input is empty is never sent. The input stays disabled until the service answers.
     * On error the text is kept and send is re-enabled, so the user can retry.
     */
    fun sendMessage() {
        val messageText = inputText
        if (messageText.isEmpty()) return

        // disable controls immediately
        _isTextInputEnabled.value = false
        _isSendButtonEnabled.value = false

        // call service
        commentsService.sendMessage(
            text = messageText,
            replyTo = replyToMessage?.id,
            onSuccess = {
                _isTextInputEnabled.value = true
                _isSendButtonEnabled.value = false

                replyToMessage = null
                replaceInputValue?.invoke("", null)
                onInputTextChanged("")

                scrollToLastComment?.invoke()
            },
            onError = { error ->
                _isTextInputEnabled.value = true
                _isSendButtonEnabled.value = true

                _alertState.value = ChatAlertState.Error(error.description)
            }
        )
    }

    /**
     * The comment id is passed as the service's path argument, and the list is not reloaded
     * afterwards.
     */
    fun reportComment(commentId: Int) {
        _isProgressBarVisible.value = true

        commentsService.reportComment(
            path = commentId,
            onSuccess = {
                _isProgressBarVisible.value = false
            },
            onError = { error ->
                _isProgressBarVisible.value = false
                _alertState.value = ChatAlertState.Error(error.description)
            }
        )
    }

    /**
     * If the comment is not in the service's DTO list or has no author id, nothing happens and no
     * progress is shown. On success the history is reloaded.
     */
    fun blockAuthorOfComment(commentId: Int) {
        val authorId = getAuthorIdOfComment(commentId) ?: return
        _isProgressBarVisible.value = true

        commentsService.blockAuthorOfComment(
            authorId = authorId,
            onSuccess = {
                _isProgressBarVisible.value = false
                reloadHistory()
            },
            onError = { error ->
                _isProgressBarVisible.value = false
                _alertState.value = ChatAlertState.Error(error.description)
            }
        )
    }

    fun reportAuthorOfComment(commentId: Int) {
        val authorId = getAuthorIdOfComment(commentId) ?: return
        _isProgressBarVisible.value = true

        commentsService.reportAuthorOfComment(
            authorId = authorId,
            onSuccess = {
                _isProgressBarVisible.value = false
                reloadHistory()
            },
            onError = { error ->
                _isProgressBarVisible.value = false
                _alertState.value = ChatAlertState.Error(error.description)
            }
        )
    }

    fun replyToMessageAtPosition(position: Int) {
        val message = comments.value?.getOrNull(position)
            ?: return

        replyToMessage = message
        val newString = "@${message.author.name} "
        onInputTextChanged(
            inputText.replaceRange(lastSelectionStart until lastSelectionStart, newString)
        )
        replaceInputValue?.invoke(newString, lastSelectionStart until lastSelectionStart)
    }

    fun dismissReply() {
        replyToMessage = null
    }

    /**
     * Ownership is judged against App.userRepository's user, not the constructor's currentUserId,
     * which this local shadows. An unknown author or user is treated as another user, and own
     * comments are offered only Delete.
     */
    fun onMoreCommentClick(commentId: Int) {
        val authorId = getAuthorIdOfComment(commentId)
        val currentUserId = App.userRepository.user?.id

        _alertState.value = if (authorId != null && currentUserId != null && authorId == currentUserId) {
            ChatAlertState.OwnUserCommentActions(commentId, listOf(ChatAction.Delete))
        } else {
            ChatAlertState.OtherUserCommentActions(commentId)
        }
    }

    fun onOwnUserActionClick(action: ChatAction, postId: Int) {
        when (action) {
            // Delete only asks for confirmation here, and onDeleteCommentClick performs it.
            ChatAction.Delete -> _alertState.value = ChatAlertState.ConfirmDeleteComment(postId)
        }
    }

    fun onDeleteCommentClick(commentId: Int) {
        _isProgressBarVisible.value = true
        // On success the returned list replaces the shown comments directly and the alert resets
        // to None.
        commentsService.deleteComment(
            commentId = commentId,
            onSuccess = { messages ->
                _isProgressBarVisible.value = false
                updateComments(messages = messages)
                _alertState.value = ChatAlertState.None
            },
            onError = { error ->
                _isProgressBarVisible.value = false
                _alertState.value = ChatAlertState.Error(error.description)
            }
        )
    }

    /**
     * LiveData redelivers its last value to new observers, so the view must call this once it has
     * shown an alert or the alert would be shown again.
     */
    fun onAlertClosed() {
        _alertState.value = ChatAlertState.None
    }

    /**
     * Searches the service's DTO list, and returns null when that list is null or no message
     * matches.
     */
    private fun getAuthorIdOfComment(commentId: Int): Int? {
        val message = commentsService.messages?.firstOrNull { it.id == commentId }
        return message?.authorDTO?.id
    }

    private fun updateComments(messages: List<ChatMessageDTO>?) {
        // Mapping DTOs runs off the main thread, and LiveData values are set only back on Main;
        // a newer update cancels an older one still mapping, so the older list never lands last.
        updateCommentsJob?.cancel()
        updateCommentsJob = viewModelScope.launch(Dispatchers.Default) {
            val comments = messages?.mapNotNull { it.toDomain() }.orEmpty()
            withContext(Dispatchers.Main) {
                _comments.value = comments
                // The empty state appears only when nothing is left to show and the next-page
                // indicator is explicitly false, so an unset indicator keeps it hidden.
                _isNoItemsVisible.value =
                    comments.isEmpty() && isNextPageActivityIndicatorVisible.value == false
            }
        }
    }

    private fun fetchMentions() {
        // The filter is captured now so that the callback can tell whether its result is stale.
        val filter = usernameFilter ?: ""

        // The indicator is shown only while the picker has no values, so existing names stay
        // visible during a refresh.
        if (mentionPickerValues.value.orEmpty().isEmpty()) {
            _isMentionPickerActivityIndicatorVisible.value = true
        }

        userLookupDebouncer.debounceAction {
            commentsService.loadMentionNames(
                term = filter,
                onSuccess = {
                    // don't display result if it's from out of date request and
                    // a new request is already pending
                    // theoretically this only happens with a very slow server,
                    // and can cause the activity indicator to be hidden too early
                    if (filter == (usernameFilter ?: "")) {
                        _mentionPickerValues.value = it
                        // The picker opens only when the lookup returned at least one name.
                        _isMentionPickerVisible.value = it.isNotEmpty()
                        _isMentionPickerActivityIndicatorVisible.value = false
                    }
                }
            )
        }
    }

    /**
     * Called by the service when paging availability changes, and the value also feeds the
     * empty-state check in updateComments.
     */
    override fun nextPageAvailabilityChanged() {
        _isNextPageActivityIndicatorVisible.value = commentsService.isNextPageAvailable
    }

    /**
     * Service pushes, such as subscription messages, go through the same cancel-and-remap path as
     * local updates.
     */
    override fun commentsChanged(messages: List<ChatMessageDTO>) {
        updateComments(messages = messages)
    }

    override fun loadMessagesFailed(error: ApiError) {
        _alertState.value = ChatAlertState.Error(error.description)
    }
}
