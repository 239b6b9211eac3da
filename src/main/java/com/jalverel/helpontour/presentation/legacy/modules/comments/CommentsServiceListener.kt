/*
 * Callbacks through which a comments loader reports new message lists, next-page availability
 * changes and load failures.
 */
package com.jalverel.helpontour.presentation.legacy.modules.comments

import com.jalverel.helpontour.data.legacy.api.ApiError
import com.jalverel.helpontour.data.models.ChatMessageDTO

interface CommentsServiceListener {
    fun commentsChanged(messages: List<ChatMessageDTO>)
    fun nextPageAvailabilityChanged()
    fun loadMessagesFailed(error: ApiError)
}
