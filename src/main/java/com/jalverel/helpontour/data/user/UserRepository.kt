/*
 * Defines the endpoints for the current user, achievements, username search and blocking.
 * UserRepository keeps the last loaded user and exposes api, so the use cases call those endpoints
 * directly.
 */
package com.jalverel.helpontour.data.user

import com.jalverel.helpontour.data.models.AuthorDTO
import com.jalverel.helpontour.domain.achievement.Achievement
import retrofit2.http.*

interface UserApi {
    @GET("users/me")
    suspend fun getMe(): AuthorDTO

    @GET("users/me/achievements")
    suspend fun getAchievements(): List<Achievement>

    // term is the partial username to match; the server returns the plain names.
    @GET("usernames")
    suspend fun getUsernames(@Query("term") term: String): List<String>

    @POST("users/{id}/block")
    suspend fun block(@Path("id") id: Int)
}

/** The signed-in user, as the server answers for it; null until loaded. */
class UserRepository(val api: UserApi) {
    var user: AuthorDTO? = null

    /**
     * user changes only when getMe succeeds. An exception leaves the previous value in place and
     * reaches the caller.
     */
    suspend fun load() {
        user = api.getMe()
    }
}
