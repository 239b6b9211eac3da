/*
 * Drives a livestream screen by merging player connection status, live chat comments and viewer
 * stats into LiveData for the UI. The constructor builds a LivestreamConnectionService, a chat
 * subscription from ActionCableManager and a CommentsService fed by that subscription. The init
 * block registers this object as listener of both services and starts a stats refresh every 30
 * seconds; onCleared tears all three down. Service callbacks update the LiveData fields, and the
 * UI pushes input through onInputTextChanged and sendMessage.
 */
package com.jalverel.helpontour.presentation.legacy.modules.livestream

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalverel.helpontour.data.legacy.MessagesStore
import com.jalverel.helpontour.data.legacy.api.ApiError
import com.jalverel.helpontour.data.legacy.api.Requests.livestream.LivestreamStatsRequest
import com.jalverel.helpontour.data.legacy.api.Requests.livestream.LivestreamStatsRequestImpl
import com.jalverel.helpontour.data.models.ChatMessageDTO
import com.jalverel.helpontour.data.models.LivestreamStatsDTO
import com.jalverel.helpontour.data.models.toDomain
import com.jalverel.helpontour.domain.websocket.ActionCableManager
import com.jalverel.helpontour.presentation.legacy.misc.RegularTask
import com.jalverel.helpontour.presentation.legacy.models.ChatMessage
import com.jalverel.helpontour.presentation.legacy.modules.comments.CommentsService
import com.jalverel.helpontour.presentation.legacy.modules.comments.CommentsServiceListener
import com.amazonaws.ivs.player.Player
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LivestreamViewModel(
    playbackUrl: Uri,
    private val livestreamId: Int,
    private val chatId: Int,
    urlString: String,
    messagesStore: MessagesStore,
    private val currentUserId: Int?,
    private val actionCableManager: ActionCableManager
) : ViewModel(), CommentsServiceListener, LivestreamConnectionServiceListener {

    private val livestreamConnectionService =
        LivestreamConnectionService(playbackUrl, livestreamId)
    /**
     * Callbacks read the view model through this weak reference, so the stats task and request
     * completions hold no strong reference to it and become no-ops once it has been collected.
     */
    private val weakThis: WeakReference<LivestreamViewModel> = WeakReference(this)

    // Refreshes the viewer stats every 30 seconds
    private val statsTask: RegularTask =
        RegularTask(30000L) { weakThis.get()?.reloadStats() }
    /**
     * Property initializers run in declaration order, so the subscription must be declared before
     * commentsService, which receives it.
     */
    private val subscription = actionCableManager.createMessagesSubscriptionLegacy(chatId)
    private val commentsService =
        CommentsService(urlString, null, subscription, messagesStore, currentUserId)

    private val _isNextPageActivityIndicatorVisible = MutableLiveData<Boolean>()
    val isNextPageActivityIndicatorVisible: LiveData<Boolean>
        get() = _isNextPageActivityIndicatorVisible
    private val _alertError = MutableLiveData<String?>()
    val alertError: LiveData<String?>
        get() = _alertError
    private val _isSendButtonEnabled = MutableLiveData<Boolean>()
    val isSendButtonEnabled: LiveData<Boolean>
        get() = _isSendButtonEnabled
    private val _isTextInputEnabled = MutableLiveData<Boolean>()
    val isTextInputEnabled: LiveData<Boolean>
        get() = _isTextInputEnabled
    private val _isProgressBarVisible = MutableLiveData<Boolean>()
    val isProgressBarVisible: LiveData<Boolean>
        get() = _isProgressBarVisible
    private val _isPauseMessageVisible = MutableLiveData<Boolean>()
    val isPauseMessageVisible: LiveData<Boolean>
        get() = _isPauseMessageVisible
    private val _isLivestreamEnded = MutableLiveData<Boolean>()
    val isLivestreamEnded: LiveData<Boolean>
        get() = _isLivestreamEnded
    private val _viewersCount = MutableLiveData<Int?>()
    val viewersCount: LiveData<Int?>
        get() = _viewersCount

    /**
     * Has no backing field: reads and writes pass straight to the connection service, which is
     * where the UI-supplied player factory is stored.
     */
    var getPlayer: (() -> Player)?
        get() = livestreamConnectionService.getPlayer
        set(value) {
            livestreamConnectionService.getPlayer = value
        }

    private var inputText: String = ""
    /**
     * Tracks only the latest comment mapping job, so a new update can cancel the previous one.
     */
    private var updateCommentsJob: Job? = null

    private val _comments = MutableLiveData<List<ChatMessage>>()
    val comments: LiveData<List<ChatMessage>>
        get() = _comments

    /**
     * Set by the UI; called with ("", null) after a successful send to clear the visible text
     * field.
     */
    var replaceInputValue: ((text: String, range: IntRange?) -> Unit)? = null

    var scrollToLastComment: (() -> Unit)? = null

    /**
     * Runs after all properties above are initialized, so the LiveData fields already exist when
     * the services may begin calling back.
     */
    init {
        commentsService.setListener(this)
        livestreamConnectionService.setListener(this)
        statsTask.start()
    }

    override fun onCleared() {
        super.onCleared()
        commentsService.clear()
        livestreamConnectionService.clear()
        statsTask.stop()
    }

    /**
     * Shows the next-page indicator until nextPageAvailabilityChanged reports otherwise, and
     * renders whatever messages the service already holds.
     */
    fun resetState() {
        inputText = ""
        _isNextPageActivityIndicatorVisible.value = true
        _alertError.value = null
        _isSendButtonEnabled.value = false
        _isTextInputEnabled.value = true

        updateComments(commentsService.messages)
    }

    fun dismissErrorMessage() {
        _alertError.value = null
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

    fun onInputTextChanged(text: String) {
        inputText = text
        // For example, "" disables sending and "a" enables it.
        _isSendButtonEnabled.value = text.isNotEmpty()
    }

    fun sendMessage() {
        // Sends the stored input text; when it is empty the method returns without changing any UI
        // state.
        val text = inputText
        if (text.isEmpty()) {
            return
        }

        // While sending message update UI to reflect the state of operation
        _isSendButtonEnabled.value = false

        commentsService.sendMessage(
            text, null,
            {
                // On success the text is cleared both in the view (through replaceInputValue) and
                // in inputText, so a repeated sendMessage returns early until new text is typed.
                _isTextInputEnabled.value = true
                _isSendButtonEnabled.value = false
                replaceInputValue?.invoke("", null)
                onInputTextChanged("")
                scrollToLastComment?.invoke()
            },
            {
                // On failure inputText is kept and the send button is re-enabled, so the same text
                // can be retried, while the error description is shown as an alert.
                _isTextInputEnabled.value = true
                _isSendButtonEnabled.value = true
                _alertError.value = it.description
            }
        )
    }

    private fun updateComments(messages: List<ChatMessageDTO>?) {
        updateCommentsJob?.cancel()
        updateCommentsJob = viewModelScope.launch(Dispatchers.Default) {
            val comments = messages?.mapNotNull { it.toDomain() } ?: emptyList()

            withContext(Dispatchers.Main) {
                _comments.value = comments
            }
        }
    }

    private fun reloadStats() {
        // A new request is built on each tick. On failure viewersCount keeps its last value; on
        // success with a null DTO it becomes null.
        LivestreamStatsRequestImpl(livestreamId).fetch(object : LivestreamStatsRequest.Completion {
            override fun success(livestreamStats: LivestreamStatsDTO?) {
                weakThis.get()?._viewersCount?.value = livestreamStats?.viewerCount
            }

            override fun failure(error: ApiError) { }
        })
    }

    // Comments service listener
    override fun nextPageAvailabilityChanged() {
        // Reads the availability from the service instead of receiving it as an argument.
        _isNextPageActivityIndicatorVisible.value = commentsService.isNextPageAvailable
    }

    override fun commentsChanged(messages: List<ChatMessageDTO>) {
        updateComments(messages)
    }

    override fun loadMessagesFailed(error: ApiError) {
        _alertError.value = error.description
    }

    // Livestream connection service listener
    override fun onLivestreamStatusChanged(status: LivestreamStatus) {
        // Each status sets all three flags, so at most one is true: progress for CONNECTION, pause
        // message for PAUSED, ended for FINISHED, and none for CONNECTED.
        when (status) {
            LivestreamStatus.CONNECTION -> {
                _isProgressBarVisible.value = true
                _isPauseMessageVisible.value = false
                _isLivestreamEnded.value = false
            }
            LivestreamStatus.PAUSED -> {
                _isProgressBarVisible.value = false
                _isPauseMessageVisible.value = true
                _isLivestreamEnded.value = false
            }
            LivestreamStatus.CONNECTED -> {
                _isProgressBarVisible.value = false
                _isPauseMessageVisible.value = false
                _isLivestreamEnded.value = false
            }
            LivestreamStatus.FINISHED -> {
                _isProgressBarVisible.value = false
                _isPauseMessageVisible.value = false
                _isLivestreamEnded.value = true
            }
        }
    }
}
