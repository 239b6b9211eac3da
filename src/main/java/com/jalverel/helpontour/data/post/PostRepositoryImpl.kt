/*
 * Acts as the single gateway over PostApi and LikeApi for the post and comment use cases. Most
 * methods pass straight through and let Retrofit exceptions propagate. Two add logic: sendComment
 * picks the endpoint from replyTo, and updateLike refuses to run when the likes feature flag is
 * off.
 */
package com.jalverel.helpontour.data.post

import com.jalverel.helpontour.core.featureFlags.FeatureFlagsProvider
import com.jalverel.helpontour.data.like.LikeApi
import com.jalverel.helpontour.domain.comment.*

class PostRepositoryImpl(
    private val postApi: PostApi,
    private val likeApi: LikeApi,
    private val featureFlagsProvider: FeatureFlagsProvider
) {
    suspend fun getPost(id: Int) = postApi.getPost(id)

    suspend fun getComments(postId: Int, page: Int) = postApi.getComments(postId, page)

    suspend fun getReplies(commentId: Int, after: Int?, before: Int?) =
        postApi.getReplies(commentId, after, before)

    // When replyTo is null, the text is posted to the post. Otherwise postId is ignored and the
    // text goes under that comment; for example, (7, "hi", 42) sends POST comments/42/replies.
    suspend fun sendComment(postId: Int, text: String, replyTo: Int?): CommentItem =
        if (replyTo == null) postApi.sendComment(postId, NewComment(text))
        else postApi.sendReply(replyTo, NewComment(text))

    suspend fun deleteComment(id: Int) = postApi.deleteComment(id)

    suspend fun reportComment(id: Int) = postApi.reportComment(id)

    suspend fun updateLike(commentId: Int, liked: Boolean): Like {
        // With the "likes" flag off, which is the default, this throws
        // IllegalStateException("Likes are turned off") before any request is made.
        check(featureFlagsProvider.showLikeButton) { "Likes are turned off" }
        return if (liked) likeApi.like(commentId) else likeApi.unlike(commentId)
    }
}
