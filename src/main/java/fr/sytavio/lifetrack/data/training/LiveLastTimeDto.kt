/*
 * Maps a serialized last-session summary into a LiveLastTime, normalizing raw fields along the
 * way.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys use snake_case through SerialName, and every field has a default, so absent keys decode
 * without error.
 */
@Serializable
data class LiveLastTimeDto(
    val day: String? = null,
    @SerialName("days_ago") val daysAgo: Int = 0,
    val source: String = "",
    val sets: Int? = null,
    @SerialName("total_reps") val totalReps: Int? = null,
    @SerialName("best_weight_kg") val bestWeightKg: Double? = null,
    @SerialName("duration_s") val durationS: Int? = null,
    @SerialName("volume_kg") val volumeKg: Double? = null,
    val level: String? = null,
    val text: String = "",
) {
    /**
     * A null from parseDateOrNull falls back to EPOCH_DAY, a negative daysAgo clamps to 0 (-3
     * becomes 0), and any numeric value of zero or below becomes null, so sets = 0 yields null.
     */
    fun toLastTime(): LiveLastTime = LiveLastTime(
        day = parseDateOrNull(day) ?: EPOCH_DAY,
        daysAgo = daysAgo.coerceAtLeast(0),
        source = source.trim(),
        sets = sets?.takeIf { it > 0 },
        totalReps = totalReps?.takeIf { it > 0 },
        bestWeightKg = bestWeightKg?.takeIf { it > 0 },
        durationS = durationS?.takeIf { it > 0 },
        volumeKg = volumeKg?.takeIf { it > 0 },
        level = level.clean(),
        text = text.trim(),
    )
}
