package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Wire form of an exercise's progress: the exercise, its session span, records and per-day points.
@Serializable
internal data class ExerciseProgressDto(
    val exercise: ExerciseDto? = null,
    @SerialName("sessions_count") val sessionsCount: Int = 0,
    @SerialName("first_day") val firstDay: String? = null,
    @SerialName("last_day") val lastDay: String? = null,
    val records: ExerciseRecordsDto? = null,
    val points: List<ProgressPointDto> = emptyList(),
) {
    /**
     * A missing exercise or name yields an empty, trimmed name, and missing records become a
     * default ExerciseRecords(), so callers never get null for either. An absent sessions_count
     * arrives as 0.
     */
    fun toProgress(): ExerciseProgress = ExerciseProgress(
        exerciseName = exercise?.name?.trim().orEmpty(),
        sessionsCount = sessionsCount,
        firstDay = parseDateOrNull(firstDay),
        lastDay = parseDateOrNull(lastDay),
        records = records?.toRecords() ?: ExerciseRecords(),
        // Points that fail to convert are dropped; the rest are sorted oldest -> newest.
        points = points.mapNotNull { it.toPoint() }.sortedBy { it.day },
    )
}
