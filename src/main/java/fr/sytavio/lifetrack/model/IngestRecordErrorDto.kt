/*
 * Serializable error entry that identifies a record by index and type and carries a message.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.Serializable

@Serializable
data class IngestRecordErrorDto(
    val index: Int,
    val type: String,
    val message: String,
)
