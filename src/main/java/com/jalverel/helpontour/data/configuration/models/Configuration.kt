package com.jalverel.helpontour.data.configuration.models

import com.jalverel.helpontour.core.featureFlags.FeatureFlagsProvider
import kotlinx.serialization.*

@Serializable
class Configuration(
    @SerialName("profile-items")
    val profileItems: List<ProfileItem>,
    @SerialName("comments-screen")
    val commentsScreen: CommentsScreen,
    @SerialName("feature-flags")
    val featureFlags: FeatureFlagsProvider,
)
