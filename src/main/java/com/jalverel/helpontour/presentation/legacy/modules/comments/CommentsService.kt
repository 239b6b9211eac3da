/*
 * Messages and the next-page URL are kept per commentsUrl in the shared MessagesStore, so another
 * instance for the same chat sees the same list. History pages, sent messages and live ones from
 * the subscription all pass through store or add, which drop duplicate ids and notify the
 * listener. Requests go through LegacyApi.request with success and error callbacks. The listener
 * only hears changes made after setListener, and clear detaches both the listener and the
 * subscription.
 */
package com.jalverel.helpontour.presentation.legacy.modules.comments

import android.net.Uri
import com.jalverel.helpontour.core.extensions.decodeJson
import com.jalverel.helpontour.data.legacy.MessagesStore
import com.jalverel.helpontour.data.legacy.api.*
import com.jalverel.helpontour.data.models.*
import com.vinted.actioncable.client.kotlin.Subscription
import kotlinx.serialization.json.*

/** A chat's messages, newest first, in the app-wide store: history, sent and live ones, each once. */
class CommentsService(
    private val commentsUrl: String,
    private val usernamesUrl: String?,
    private val subscription: Subscription,
    private val messagesStore: MessagesStore,
    @Suppress("UNUSED_PARAMETER") currentUserId: Int?
) {
    private var listener: CommentsServiceListener? = null

    val messages: List<ChatMessageDTO>?
        get() = messagesStore.messages[commentsUrl]

    // True while the store holds a next-page URL for this chat; loadPage sets it from each page.
    val isNextPageAvailable: Boolean
        get() = messagesStore.nextPageUrls[commentsUrl] != null

    fun setListener(listener: CommentsServiceListener?) {
        this.listener = listener
    }

    fun reloadHistory() = loadPage(commentsUrl, reset = true)

    fun loadNextPage() {
        messagesStore.nextPageUrls[commentsUrl]?.let { loadPage(it, reset = false) }
    }

    private fun loadPage(url: String, reset: Boolean) {
        LegacyApi.request<ChatMessagesPageDTO>(url, onError = { listener?.loadMessagesFailed(it) }) { page ->
            val old = if (reset) emptyList() else messages.orEmpty()
            messagesStore.nextPageUrls[commentsUrl] = page.nextPageUrl
            store(old + page.messages.filter { new -> old.none { it.id == new.id } })
            listener?.nextPageAvailabilityChanged()
        }
    }

    fun startToObserveMessageChanges() {
        // Each payload is decoded as a ChatMessageDTO and added on the main thread; a message
        // already present is ignored.
        subscription.onReceived = { data ->
            val message = data.toString().decodeJson<ChatMessageDTO>()
            LegacyApi.onMain { add(message) }
        }
    }

    fun sendMessage(text: String, replyTo: Int?, onSuccess: () -> Unit, onError: (ApiError) -> Unit) {
        val body = buildJsonObject {
            put("text", text)
            // reply_to is written as JSON null when there is no parent message.
            put("reply_to", replyTo)
        }
        LegacyApi.request<ChatMessageDTO>(commentsUrl, "POST", body.toString(), onError) {
            add(it)
            onSuccess()
        }
    }

    private fun add(message: ChatMessageDTO) {
        // A new message goes first, keeping the list newest first. A repeated id is skipped, so a
        // message that arrives both from the send response and from the subscription is stored
        // once.
        if (messages.orEmpty().none { it.id == message.id }) store(listOf(message) + messages.orEmpty())
    }

    private fun store(messages: List<ChatMessageDTO>) {
        messagesStore.messages[commentsUrl] = messages
        listener?.commentsChanged(messages)
    }

    fun reportComment(path: Int, onSuccess: () -> Unit, onError: (ApiError) -> Unit) =
        LegacyApi.request<Unit>("$commentsUrl/$path/report", "POST", "{}", onError) { onSuccess() }

    fun blockAuthorOfComment(authorId: Int, onSuccess: () -> Unit, onError: (ApiError) -> Unit) =
        LegacyApi.request<Unit>("users/$authorId/block", "POST", "{}", onError) { onSuccess() }

    fun reportAuthorOfComment(authorId: Int, onSuccess: () -> Unit, onError: (ApiError) -> Unit) =
        LegacyApi.request<Unit>("users/$authorId/report", "POST", "{}", onError) { onSuccess() }

    /** Deletes the message and hands back the messages left. */
    fun deleteComment(commentId: Int, onSuccess: (List<ChatMessageDTO>?) -> Unit, onError: (ApiError) -> Unit) =
        LegacyApi.request<Unit>("$commentsUrl/$commentId", "DELETE", null, onError) {
            // This bypasses store, so the listener is not notified; the caller gets the remaining
            // list through onSuccess.
            messagesStore.messages[commentsUrl] = messages.orEmpty().filter { it.id != commentId }
            onSuccess(messages)
        }

    fun loadMentionNames(term: String, onSuccess: (List<String>) -> Unit) {
        // Without a usernames URL, the callback gets an empty list at once. The term is
        // URL-encoded, and request errors are ignored.
        val url = usernamesUrl ?: return onSuccess(emptyList())
        LegacyApi.request("$url?term=${Uri.encode(term)}", onError = {}, onSuccess = onSuccess)
    }

    // Stops listener callbacks and live messages. The stored messages stay in the shared store.
    fun clear() {
        listener = null
        subscription.onReceived = null
    }
}
