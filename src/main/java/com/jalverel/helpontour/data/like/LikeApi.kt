/*
 * Defines the Retrofit endpoints that set or clear the user's like on a comment. Each returns the
 * updated count and liked state.
 */
package com.jalverel.helpontour.data.like

import com.jalverel.helpontour.domain.comment.Like
import retrofit2.http.*

interface LikeApi {
    @POST("comments/{id}/like")
    suspend fun like(@Path("id") commentId: Int): Like

    @DELETE("comments/{id}/like")
    suspend fun unlike(@Path("id") commentId: Int): Like
}
