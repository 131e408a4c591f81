/*
 * Serializable status-and-date pair; defaults let decoding accept input missing either field.
 */
package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.Serializable

@Serializable
data class ProjectionDto(val status: String = "", val date: String? = null)
