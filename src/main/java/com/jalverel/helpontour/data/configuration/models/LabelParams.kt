package com.jalverel.helpontour.data.configuration.models

import kotlinx.serialization.*

@Serializable
class LabelParams(
    val color: String,
    @SerialName("font-size")
    val fontSize: Float,
)
