package com.jalverel.helpontour.core.featureFlags

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class FeatureFlagsProvider(
    @SerialName("likes")
    val showLikeButton: Boolean = false
)
