/*
 * Defines the Retrofit endpoints for posts and their comments. Top-level comments are paged by
 * page number, and CommentsPage.nextPage is null when the server sends none. Replies are paged by
 * cursor, before or after a reply id. Retrofit leaves out a @Query parameter whose value is null.
 */
package com.jalverel.helpontour.data.post

import com.jalverel.helpontour.data.models.PostDTO
import com.jalverel.helpontour.domain.comment.*
import kotlinx.serialization.*
import retrofit2.http.*

interface PostApi {
    @GET("posts/{id}")
    suspend fun getPost(@Path("id") id: Int): PostDTO

    @GET("posts/{id}/comments")
    suspend fun getComments(@Path("id") postId: Int, @Query("page") page: Int): CommentsPage

    // after and before are reply ids. GetRepliesUseCase passes at most one of them, and passes
    // neither when no replies are loaded.
    @GET("comments/{id}/replies")
    suspend fun getReplies(
        @Path("id") commentId: Int,
        @Query("after") after: Int?,
        @Query("before") before: Int?
    ): RepliesInfo

    // Posts a new top-level comment on the post, and the server answers with the created Comment.
    @POST("posts/{id}/comments")
    suspend fun sendComment(@Path("id") postId: Int, @Body body: NewComment): CommentItem.Comment

    // The id here is the parent comment's id, and the server answers with a Reply rather than a
    // Comment.
    @POST("comments/{id}/replies")
    suspend fun sendReply(@Path("id") commentId: Int, @Body body: NewComment): CommentItem.Reply

    @DELETE("comments/{id}")
    suspend fun deleteComment(@Path("id") id: Int)

    @POST("comments/{id}/report")
    suspend fun reportComment(@Path("id") id: Int)
}

/**
 * Holds one page of top-level comments. A null nextPage means no further page was announced.
 */
@Serializable
class CommentsPage(
    val items: List<CommentItem.Comment>,
    @SerialName("next_page") val nextPage: Int? = null,
)

/**
 * Serializes as {"text": ...} for both the comment and the reply endpoints.
 */
@Serializable
class NewComment(val text: String)
