/*
 * Maps the serialized goal, whose fields use snake_case names, onto the domain goal and drops any
 * record that lacks required data.
 */
package fr.sytavio.lifetrack.data.goal

import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire shape of a goal. */
@Serializable
data class GoalDto(
    val id: Long = 0,
    val mode: String? = null,
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("start_weight_kg") val startWeightKg: Double? = null,
    @SerialName("target_weight_kg") val targetWeightKg: Double? = null,
    @SerialName("target_date") val targetDate: String? = null,
    @SerialName("weekly_rate_kg") val weeklyRateKg: Double? = null,
    val status: String = "active",
    val note: String? = null,
) {
    /**
     * Returns null when the mode is unknown, the start date is missing or not ISO, or either
     * weight is absent. A bad target date only becomes null.
     */
    fun toGoal(): Goal? {
        // Each `?: return null` exits toGoal before Goal is built.
        return Goal(
            id = id,
            mode = GoalMode.fromWire(mode) ?: return null,
            startDate = startDate.parseDate() ?: return null,
            startWeightKg = startWeightKg ?: return null,
            targetWeightKg = targetWeightKg ?: return null,
            targetDate = targetDate.parseDate(),
            weeklyRateKg = weeklyRateKg,
            status = status,
            note = note,
        )
    }
}
