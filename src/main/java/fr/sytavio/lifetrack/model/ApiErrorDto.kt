/*
 * Error body: a code, a message and optional free-form JSON details.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ApiErrorDto(
    val code: String,
    val message: String,
    val details: JsonElement? = null
)
