/*
 * Serializable ingest result for one domain: counts per outcome and per-record errors, empty by
 * default.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.Serializable

@Serializable
data class IngestResponseDto(
    val domain: String,
    val received: Int,
    val inserted: Int,
    val updated: Int,
    val duplicates: Int,
    val errors: List<IngestRecordErrorDto> = emptyList()
)
