/*
 * Holds one sleep session as a kotlinx-serializable record, mapping snake_case keys onto Kotlin
 * properties.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the start time, end time and duration are required when decoding, because the per-stage
 * totals, title and origin app default to null and stages defaults to an empty list.
 */
@Serializable
data class SleepSessionPayload(
    @SerialName("start_time") val startTime: String,
    @SerialName("end_time") val endTime: String,
    @SerialName("duration_s") val durationSeconds: Long,
    @SerialName("asleep_s") val asleepSeconds: Long? = null,
    @SerialName("deep_s") val deepSeconds: Long? = null,
    @SerialName("light_s") val lightSeconds: Long? = null,
    @SerialName("rem_s") val remSeconds: Long? = null,
    @SerialName("awake_s") val awakeSeconds: Long? = null,
    val stages: List<SleepStagePayload> = emptyList(),
    val title: String? = null,
    @SerialName("origin_app") val originApp: String? = null,
)
