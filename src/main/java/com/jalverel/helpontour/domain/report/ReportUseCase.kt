/*
 * Reports a comment by id through the post repository and returns nothing.
 */
package com.jalverel.helpontour.domain.report

import com.jalverel.helpontour.data.post.PostRepositoryImpl

class ReportUseCase(private val repository: PostRepositoryImpl) {
    suspend operator fun invoke(commentId: Int) = repository.reportComment(commentId)
}
