/*
 * Wraps ApiErrorDto under an error key for JSON decoding.
 */
package fr.sytavio.lifetrack.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorEnvelope(
    val error: ApiErrorDto
)
