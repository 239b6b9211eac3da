/*
 * Provides thin suspend use cases over PostRepositoryImpl, each making one repository call.
 * Repository exceptions propagate to the caller unchanged. The only one with logic is
 * GetRepliesUseCase, which works out its paging cursor from the comment's loaded replies.
 */
package com.jalverel.helpontour.domain.comment

import com.jalverel.helpontour.data.post.PostRepositoryImpl

class GetCommentsUseCase(private val repository: PostRepositoryImpl) {
    suspend operator fun invoke(postId: Int, page: Int) = repository.getComments(postId, page)
}

/** The page of replies after the comment's loaded ones (FORWARD) or before them (BACKWARD). */
class GetRepliesUseCase(private val repository: PostRepositoryImpl) {
    suspend operator fun invoke(comment: CommentItem.Comment, operation: PaginatingOperation): RepliesInfo {
        val loaded = comment.repliesInfo?.replies.orEmpty()
        return when (operation) {
            // FORWARD asks for replies after the last loaded id, and BACKWARD for those before the
            // first. For loaded ids [10, 11, 12], FORWARD sends after=12 and BACKWARD sends
            // before=10. With none loaded, no cursor is sent.
            PaginatingOperation.FORWARD -> repository.getReplies(comment.id, loaded.lastOrNull()?.id, null)
            PaginatingOperation.BACKWARD -> repository.getReplies(comment.id, null, loaded.firstOrNull()?.id)
        }
    }
}

/**
 * When replyTo is null, this posts a top-level comment on postId; otherwise it posts a reply under
 * that comment.
 */
class SendCommentUseCase(private val repository: PostRepositoryImpl) {
    suspend operator fun invoke(postId: Int, text: String, replyTo: Int?) =
        repository.sendComment(postId, text, replyTo)
}

class DeleteCommentUseCase(private val repository: PostRepositoryImpl) {
    suspend operator fun invoke(commentId: Int) = repository.deleteComment(commentId)
}
