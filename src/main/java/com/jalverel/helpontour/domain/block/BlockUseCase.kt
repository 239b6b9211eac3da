/*
 * Blocks a user by id by calling UserApi directly; the cached user is left unchanged.
 */
package com.jalverel.helpontour.domain.block

import com.jalverel.helpontour.data.user.UserRepository

class BlockUseCase(private val userRepository: UserRepository) {
    suspend operator fun invoke(userId: Int) = userRepository.api.block(userId)
}
