package fr.sytavio.lifetrack.data.catchup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Answer to the undo of a catch-up run; every field has a default. */
@Serializable
data class CatchupUndoDto(
    val id: Long? = null,
    @SerialName("entries_restored") val entriesRestored: Int = 0,
    @SerialName("entries_changed_since") val entriesChangedSince: Int = 0,
    @SerialName("changed_entry_ids") val changedEntryIds: List<Long> = emptyList(),
    @SerialName("kcal_after") val kcalAfter: Double? = null,
) {
    fun toUndo(fallbackId: Long) = CatchupUndo(id ?: fallbackId, entriesRestored, entriesChangedSince, changedEntryIds, kcalAfter)
}
