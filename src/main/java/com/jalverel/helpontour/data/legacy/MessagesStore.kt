package com.jalverel.helpontour.data.legacy

import com.jalverel.helpontour.data.models.ChatMessageDTO

/** The chats' messages (newest first) and next-page links, by messages URL, app-wide. */
class MessagesStore {
    /**
     * Both maps are keyed by messages URL and are not synchronized, so touch them from one thread.
     */
    val messages = mutableMapOf<String, List<ChatMessageDTO>>()
    val nextPageUrls = mutableMapOf<String, String?>()
}
