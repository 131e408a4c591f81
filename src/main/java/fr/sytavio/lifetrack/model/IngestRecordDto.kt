/*
 * Serializable record pairing a type string with free-form JSON data, where external_id is the
 * wire name and may be absent.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class IngestRecordDto(
    val type: String,
    val data: JsonObject,
    @SerialName("external_id") val externalId: String? = null,
)
