/*
 * Decodes a training activity summary from snake_case JSON and turns it into a TrainingActivity
 * through toActivity, which cleans up the decoded values.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing key decodes to an empty string, zero or an empty list.
 */
@Serializable
data class ActivityDto(
    val question: String = "",
    val source: String = "",
    @SerialName("planned_days") val plannedDays: Int = 0,
    @SerialName("done_days") val doneDays: Int = 0,
    @SerialName("unplanned_days") val unplannedDays: Int = 0,
    @SerialName("sessions_done") val sessionsDone: Int = 0,
    @SerialName("planned_items") val plannedItems: Int = 0,
    @SerialName("done_items") val doneItems: Int = 0,
    @SerialName("done_planned_items") val donePlannedItems: Int = 0,
    val days: List<ActivityDayDto> = emptyList(),
) {
    /**
     * Trims both texts, raises negative counts to zero (-3 becomes 0, 5 stays 5), and drops any
     * day whose toDay() returns null.
     */
    fun toActivity(): TrainingActivity = TrainingActivity(
        question = question.trim(),
        source = source.trim(),
        plannedDays = plannedDays.coerceAtLeast(0),
        doneDays = doneDays.coerceAtLeast(0),
        unplannedDays = unplannedDays.coerceAtLeast(0),
        sessionsDone = sessionsDone.coerceAtLeast(0),
        plannedItems = plannedItems.coerceAtLeast(0),
        doneItems = doneItems.coerceAtLeast(0),
        donePlannedItems = donePlannedItems.coerceAtLeast(0),
        days = days.mapNotNull { it.toDay() },
    )
}
