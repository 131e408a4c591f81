/*
 * Serializable batch of ingest records, whose source falls back to a default when omitted.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.Serializable

@Serializable
data class IngestPayload(
    val source: String = "companion-app",
    val records: List<IngestRecordDto>,
)
