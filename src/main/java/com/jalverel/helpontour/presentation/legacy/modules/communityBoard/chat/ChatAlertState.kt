/*
 * Lists the alerts the chat screen can show: none, an error text, an action menu for a comment, or
 * a delete confirmation; ChatAction names the actions offered on the user's own comment.
 */
package com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat

sealed class ChatAlertState {
    object None : ChatAlertState()
    class Error(val text: String) : ChatAlertState()
    class OwnUserCommentActions(val commentId: Int, val actions: List<ChatAction>) : ChatAlertState()
    class OtherUserCommentActions(val commentId: Int) : ChatAlertState()
    class ConfirmDeleteComment(val commentId: Int) : ChatAlertState()
}

enum class ChatAction { Delete }
