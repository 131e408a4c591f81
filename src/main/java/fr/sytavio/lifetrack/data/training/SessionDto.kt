/*
 * Decodes a serialized training session, reading the archived flag from the is_archived key, and
 * converts it into a TrainingSession with items ordered by position.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionDto(
    val id: Long = 0,
    val name: String = "",
    val notes: String? = null,
    @SerialName("is_archived") val archived: Boolean = false,
    val items: List<SessionItemDto> = emptyList(),
) {
    /**
     * Notes that are blank after trimming become null.
     */
    fun toSession() = TrainingSession(
        id = id,
        name = name.trim(),
        notes = notes?.trim()?.takeIf { it.isNotEmpty() },
        archived = archived,
        items = items.sortedBy { it.position }.map { it.toItem() },
    )
}
