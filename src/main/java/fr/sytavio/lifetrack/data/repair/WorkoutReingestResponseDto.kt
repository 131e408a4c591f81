package fr.sytavio.lifetrack.data.repair

import fr.sytavio.lifetrack.model.IngestRecordErrorDto
import kotlinx.serialization.Serializable

/** Answer to one re-ingest batch: the ingest counts plus one result per record. */
@Serializable
data class WorkoutReingestResponseDto(
    val received: Int = 0,
    val inserted: Int = 0,
    val updated: Int = 0,
    val duplicates: Int = 0,
    val errors: List<IngestRecordErrorDto> = emptyList(),
    val results: List<WorkoutReingestResultDto> = emptyList(),
)
