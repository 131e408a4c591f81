/*
 * Serializable projection with optional status and date strings, null when missing from input.
 */
package fr.sytavio.lifetrack.data.goal

import kotlinx.serialization.Serializable

@Serializable
data class ProjectionDto(
    val status: String? = null,
    val date: String? = null,
)
