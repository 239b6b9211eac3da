/*
 * Builds the app-wide services once when the process starts and publishes them through
 * companion-object fields. onCreate reads the server address, points LegacyApi at it and decodes
 * the bundled configuration.json into Configuration. It then builds one Retrofit instance that
 * shares LegacyApi's OkHttp client and the lenient json decoder. From that instance and the
 * configuration it makes the repositories, the ActionCable manager and the comments view-model
 * factory. Every lateinit field is assigned here, so reading one before onCreate finishes throws
 * UninitializedPropertyAccessException.
 */
package com.jalverel.helpontour

import android.app.Application
import com.jalverel.helpontour.core.ResourcesProvider
import com.jalverel.helpontour.core.coroutines.*
import com.jalverel.helpontour.core.extensions.*
import com.jalverel.helpontour.core.logging.HandleLoggingUseCase
import com.jalverel.helpontour.data.configuration.models.Configuration
import com.jalverel.helpontour.data.legacy.MessagesStore
import com.jalverel.helpontour.data.legacy.api.LegacyApi
import com.jalverel.helpontour.data.post.PostRepositoryImpl_Factory
import com.jalverel.helpontour.data.user.UserRepository
import com.jalverel.helpontour.domain.block.BlockUseCase
import com.jalverel.helpontour.domain.comment.*
import com.jalverel.helpontour.domain.configuration.postWithComments.GetCommentsConfigurationUseCase
import com.jalverel.helpontour.domain.like.UpdateLikeStateUseCase
import com.jalverel.helpontour.domain.post.GetPostUseCase
import com.jalverel.helpontour.domain.report.ReportUseCase
import com.jalverel.helpontour.domain.user.*
import com.jalverel.helpontour.domain.websocket.ActionCableManager
import com.jalverel.helpontour.presentation.features.main.comments.CommentsViewModel_Factory
import com.jalverel.helpontour.presentation.usecase.userpolicy.UserPolicy
import java.net.URI
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.*
import retrofit2.converter.kotlinx.serialization.asConverterFactory

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        val serverUrl = getString(R.string.server_url)
        // LegacyApi.baseUrl has to be set before any legacy request resolves a path. toHttpUrl
        // throws IllegalArgumentException on a malformed address, which stops startup.
        LegacyApi.baseUrl = serverUrl.toHttpUrl()
        // The configuration is decoded before the factories because their lambdas read
        // configuration.featureFlags and commentsScreen. The shared json ignores unknown keys, but
        // a missing required key still throws here.
        configuration = assets.open("configuration.json").bufferedReader().use { it.readText() }.decodeJson()
        // Retrofit rejects a base URL whose path does not end in "/". The WebSocket address below
        // also appends "cable" directly, so server_url is expected to end with a slash.
        val retrofit = Retrofit.Builder()
            .baseUrl(serverUrl)
            .client(LegacyApi.client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
        val users = UserRepository(retrofit.create())
        userRepository = users
        messagesStore = MessagesStore()
        actionCableManager = ActionCableManager(URI(serverUrl.replaceFirst("http", "ws") + "cable"))
        // The two retrofit.create() calls infer PostApi and LikeApi from the parameter types. The
        // resulting repository is held in `posts`, so every post use case below captures this one
        // instance.
        val posts = PostRepositoryImpl_Factory.create({ retrofit.create() }, { retrofit.create() }, { configuration.featureFlags }).get()
        // Each argument is a lambda rather than a built object. All of them close over the single
        // `posts` and `users` repositories, and ResourcesProvider is given the Application
        // context.
        commentsViewModelFactory = CommentsViewModel_Factory.create(
            { GetCommentsConfigurationUseCase(configuration.commentsScreen) },
            { GetPostUseCase(posts) },
            { GetCommentsUseCase(posts) },
            { GetRepliesUseCase(posts) },
            { SendCommentUseCase(posts) },
            { GetUsersToMentionUseCase(users) },
            { DeleteCommentUseCase(posts) },
            { ReportUseCase(posts) },
            { BlockUseCase(users) },
            { IsOwnUserUseCase(users) },
            { UpdateLikeStateUseCase(posts) },
            { UserPolicy(users) },
            { CancelableMainScope() },
            { DispatcherProvider() },
            { ResourcesProvider(this) },
            { HandleLoggingUseCase() },
            { configuration.featureFlags }
        )
    }

        /**
         * These fields are process-wide state that activities and fragments read directly. They
         * exist only after App.onCreate has run.
         */
        companion object {
        lateinit var configuration: Configuration
        lateinit var userRepository: UserRepository
        lateinit var messagesStore: MessagesStore
        lateinit var actionCableManager: ActionCableManager
        lateinit var commentsViewModelFactory: CommentsViewModel_Factory
    }
}
