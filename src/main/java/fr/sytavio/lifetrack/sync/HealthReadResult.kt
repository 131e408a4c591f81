package fr.sytavio.lifetrack.sync

import fr.sytavio.lifetrack.model.IngestRecordDto

/**
 * Un lot de sommaires lus depuis Health Connect.
 *
 * @param tokenExpired `true` si le curseur avait été invalidé.
 * @param hasMore `true` s'il reste des changements à lire (pagination du
 * [nextToken]).
 * @param truncated `true` si une lecture a atteint sa limite de pages.
 */
data class HealthReadResult(
    val records: List<IngestRecordDto>,
    val nextToken: String?,
    val tokenExpired: Boolean = false,
    val hasMore: Boolean = false,
    val deletedExternalIds: List<String> = emptyList(),
    val truncated: Boolean = false,
)
