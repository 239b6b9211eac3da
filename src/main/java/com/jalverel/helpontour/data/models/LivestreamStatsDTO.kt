/*
 * Defines the wire models for a livestream's viewer count, which is null when absent, and for a
 * livestream with its playback URL and chat.
 */
package com.jalverel.helpontour.data.models

import kotlinx.serialization.*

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
