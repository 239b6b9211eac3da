/*
 * Creates chat message cells, each a new ChatItemCell styled by the comment item settings of the
 * comments screen configuration it holds.
 */
package com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat

import android.content.Context
import com.jalverel.helpontour.data.configuration.models.CommentsScreen
import com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.Views.ChatItemCell

class ChatMessageCellBuilder(private val config: CommentsScreen) {
    fun createCell(context: Context) = ChatItemCell(context, config.commentItem)
}
