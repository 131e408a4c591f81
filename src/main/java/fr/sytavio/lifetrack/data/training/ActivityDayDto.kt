/*
 * Decodes one serialized activity day, with snake_case keys for the item counts, and turns it into
 * an ActivityDay, or null when the date does not parse.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a key missing from the input decodes to null, false or 0.
 */
@Serializable
data class ActivityDayDto(
    val date: String? = null,
    val planned: Boolean = false,
    val done: Boolean = false,
    val status: String? = null,
    @SerialName("planned_items") val plannedItems: Int = 0,
    @SerialName("done_items") val doneItems: Int = 0,
    @SerialName("done_planned_items") val donePlannedItems: Int = 0,
) {
    fun toDay(): ActivityDay? {
        // When parseDateOrNull yields null, the record produces no ActivityDay at all.
        val localDate = parseDateOrNull(date) ?: return null
        // Negative counts are clamped, so plannedItems = -2 becomes 0.
        return ActivityDay(
            date = localDate,
            planned = planned,
            done = done,
            status = ActivityStatus.of(status),
            plannedItems = plannedItems.coerceAtLeast(0),
            doneItems = doneItems.coerceAtLeast(0),
            donePlannedItems = donePlannedItems.coerceAtLeast(0),
        )
    }
}
