package com.jalverel.helpontour.core.featureFlags

import kotlinx.serialization.*

@Serializable
class FeatureFlagsProvider(
    @SerialName("likes")
    val showLikeButton: Boolean = false
)
