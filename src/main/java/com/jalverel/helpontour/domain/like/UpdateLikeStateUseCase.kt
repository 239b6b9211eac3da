/*
 * Sets a comment's like when liked is true and clears it otherwise. It throws
 * IllegalStateException while likes are turned off.
 */
package com.jalverel.helpontour.domain.like

import com.jalverel.helpontour.data.post.PostRepositoryImpl

class UpdateLikeStateUseCase(private val repository: PostRepositoryImpl) {
    suspend operator fun invoke(commentId: Int, liked: Boolean) = repository.updateLike(commentId, liked)
}
