/*
 * Fetches one post's wire model by id, and failures propagate to the caller.
 */
package com.jalverel.helpontour.domain.post

import com.jalverel.helpontour.data.post.PostRepositoryImpl

class GetPostUseCase(private val repository: PostRepositoryImpl) {
    suspend operator fun invoke(postId: Int) = repository.getPost(postId)
}
