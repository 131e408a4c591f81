/*
 * Describes one body-fat reading that kotlinx.serialization maps to and from snake_case keys.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent origin_app key decodes as null; measuredAt stays unparsed text.
 */
@Serializable
data class BodyFatPayload(
    @SerialName("measured_at")  val measuredAt: String,
    @SerialName("body_fat_pct") val bodyFatPct: Double,
    @SerialName("origin_app")   val originApp:  String? = null
)
