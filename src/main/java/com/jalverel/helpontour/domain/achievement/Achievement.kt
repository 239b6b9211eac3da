package com.jalverel.helpontour.domain.achievement

import kotlinx.serialization.*

@Serializable
class Achievement(
    val id: Int,
    val name: String,
    @SerialName("image_url") val imageUrl: String,
)
