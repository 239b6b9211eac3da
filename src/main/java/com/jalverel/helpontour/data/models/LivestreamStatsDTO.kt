package com.jalverel.helpontour.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LivestreamStatsDTO(
    @SerialName("viewer_count") val viewerCount: Int? = null,
)

@Serializable
class LivestreamDTO(
    val id: Int,
    @SerialName("playback_url") val playbackUrl: String,
    val chat: ChatDTO,
)
