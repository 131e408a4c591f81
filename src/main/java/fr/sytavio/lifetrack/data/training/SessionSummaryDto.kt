/*
 * Serializable session summary; archived maps to the is_archived key, and every field has a
 * default, so each may be absent when decoding.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionSummaryDto(
    val id: Long = 0,
    val name: String = "",
    @SerialName("is_archived") val archived: Boolean = false,
)
