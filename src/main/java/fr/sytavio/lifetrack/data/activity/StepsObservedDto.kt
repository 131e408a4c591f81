/*
 * Carries a serialized step-count summary for a date window and converts it into the domain
 * StepsObservation.
 */
package fr.sytavio.lifetrack.data.activity

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a field is missing from the input, its default is used: the counts become 0, while the
 * dates and the average and median steps become null.
 */
@Serializable
data class StepsObservedDto(
    val from: String? = null,
    val to: String? = null,
    @SerialName("window_days") val windowDays: Int = 0,
    @SerialName("tracked_days") val trackedDays: Int = 0,
    @SerialName("avg_steps") val avgSteps: Int? = null,
    @SerialName("median_steps") val medianSteps: Int? = null,
    @SerialName("days_goal_reached") val daysGoalReached: Int = 0,
) {
    /**
     * Only the two date strings are transformed, through parseDateOrNull; the counts and averages
     * pass through unchanged.
     */
    fun toDomain(): StepsObservation = StepsObservation(
        from = parseDateOrNull(from),
        to = parseDateOrNull(to),
        windowDays = windowDays,
        trackedDays = trackedDays,
        avgSteps = avgSteps,
        medianSteps = medianSteps,
        daysGoalReached = daysGoalReached,
    )
}
