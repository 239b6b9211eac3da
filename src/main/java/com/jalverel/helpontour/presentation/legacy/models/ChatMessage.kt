/*
 * Plain holder for one chat message: its id, the author's name and profile URL, the text, and link
 * spans given as start and length within the text.
 */
package com.jalverel.helpontour.presentation.legacy.models

class ChatMessage(
    val id: Int,
    val author: Author,
    val text: String,
    val urls: List<ChatMessageUrlLegacy>,
) {
    class Author(val name: String, val authorUrl: String)

    class ChatMessageUrlLegacy(val url: String, val start: Int, val length: Int)
}
