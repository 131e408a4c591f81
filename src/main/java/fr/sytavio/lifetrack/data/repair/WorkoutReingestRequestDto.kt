package fr.sytavio.lifetrack.data.repair

import kotlinx.serialization.Serializable

/** Body of `POST /api/health/workouts/reingest`: one batch of sessions re-read from [source]. */
@Serializable
data class WorkoutReingestRequestDto(
    val source: String,
    val records: List<WorkoutReingestRecordDto>,
)
