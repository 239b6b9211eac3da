package com.jalverel.helpontour.presentation.usecase.userpolicy

import com.jalverel.helpontour.data.user.UserRepository

/**
 * The current user is read on each call, so signing out takes effect at once.
 */
class UserPolicy(private val userRepository: UserRepository) {
    /** Only a signed-in user, whom the server has answered for, may comment. */
    fun canSendComments() = userRepository.user != null
}
