/*
 * Serializable record of one sleep stage interval with snake_case JSON keys; stage and both times
 * stay plain strings.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SleepStagePayload(
    val stage: String,
    @SerialName("start_time") val startTime: String,
    @SerialName("end_time") val endTime: String,
    @SerialName("duration_s") val durationSeconds: Long,
)
