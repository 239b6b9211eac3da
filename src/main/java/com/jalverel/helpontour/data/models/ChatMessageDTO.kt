/*
 * Defines the wire models for chat messages and their pages, plus the mapping to the presentation
 * ChatMessage. Only id is required on a message; the author, text, links and reply target all fall
 * back to defaults. A page pairs its messages with the next page's URL, which is null when the key
 * is absent.
 */
package com.jalverel.helpontour.data.models

import com.jalverel.helpontour.presentation.legacy.models.ChatMessage
import kotlinx.serialization.*

@Serializable
class ChatMessageDTO(
    val id: Int,
    @SerialName("author") val authorDTO: AuthorDTO? = null,
    val text: String = "",
    val urls: List<PostCommentUrlDTO>? = null,
    @SerialName("reply_to") val replyTo: Int? = null,
)

/**
 * nextPageUrl defaults to null when the server omits it.
 */
@Serializable
class ChatMessagesPageDTO(
    val messages: List<ChatMessageDTO>,
    @SerialName("next_page_url") val nextPageUrl: String? = null,
)

/** A message without an author can't be shown, so it maps to null; so do links without a range. */
fun ChatMessageDTO.toDomain(): ChatMessage? = authorDTO?.let { author ->
    ChatMessage(
        id = id,
        author = ChatMessage.Author(author.username.orEmpty(), author.publicProfileUrl.orEmpty()),
        text = text,
        urls = urls.orEmpty().mapNotNull { url ->
            if (url.url != null && url.start != null && url.length != null) {
                // This is reached only when all three link fields are present. For example,
                // {url:"x", start:4, length:null} is dropped by mapNotNull.
                ChatMessage.ChatMessageUrlLegacy(url.url, url.start, url.length)
            } else {
                null
            }
        }
    )
}
