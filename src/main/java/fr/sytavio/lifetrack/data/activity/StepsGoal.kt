package fr.sytavio.lifetrack.data.activity

/**
 * The resolved steps goal, with its bounds and the observed window's summary.
 */
data class StepsGoal(
    /** The goal actually applied, in daily steps. */
    val stepsGoal: Int,
    /** The default goal. */
    val defaultStepsGoal: Int,
    /** The lowest value a proposal may set. */
    val minStepsGoal: Int,
    /** The highest value a proposal may set. */
    val maxStepsGoal: Int,
    /** The observed window, summarised. */
    val observed: StepsObservation,
) {
    /** True while the goal is still the default. */
    val isDefault: Boolean get() = stepsGoal == defaultStepsGoal

    /** Whether [value] lies within the accepted bounds. */
    fun accepts(value: Int): Boolean = value in minStepsGoal..maxStepsGoal
}
