/*
 * The mention lookup asks the server for usernames matching a term. The own-user check compares
 * against the cached user, so it is false for every author until UserRepository.load has
 * succeeded.
 */
package com.jalverel.helpontour.domain.user

import com.jalverel.helpontour.data.user.UserRepository

class GetUsersToMentionUseCase(private val userRepository: UserRepository) {
    suspend operator fun invoke(term: String) = userRepository.api.getUsernames(term)
}

class IsOwnUserUseCase(private val userRepository: UserRepository) {
    operator fun invoke(authorId: Int) = userRepository.user?.id == authorId
}
