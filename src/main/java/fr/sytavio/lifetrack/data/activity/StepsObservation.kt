package fr.sytavio.lifetrack.data.activity

import java.time.LocalDate

/** The observed window's summary. `from`/`to`/`avgSteps`/`medianSteps` may be null. */
data class StepsObservation(
    val from: LocalDate?,
    val to: LocalDate?,
    /** The window length, in days. */
    val windowDays: Int,
    /** Days tracked within the window. */
    val trackedDays: Int,
    val avgSteps: Int?,
    val medianSteps: Int?,
    /** Tracked days on which the goal was reached. */
    val daysGoalReached: Int,
) {
    /**
     * False whenever trackedDays is zero, even if both figures are present.
     */
    val hasFigures: Boolean get() = trackedDays > 0 && avgSteps != null && medianSteps != null

    /**
     * Independent of the figures, since a window may have dates but no tracked days.
     */
    val hasWindow: Boolean get() = from != null && to != null
}
