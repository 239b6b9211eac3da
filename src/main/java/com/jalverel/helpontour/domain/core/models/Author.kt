package com.jalverel.helpontour.domain.core.models

import kotlinx.serialization.*

@Serializable
data class Author(
    val id: Int,
    val name: String,
    @SerialName("avatar_url") val avatarUrl: String? = null,
    @SerialName("badge_url") val badgeUrl: String? = null,
    @SerialName("public_profile_url") val publicProfileUrl: String? = null,
)
