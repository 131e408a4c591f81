package fr.sytavio.lifetrack.data.goal

/**
 * Result of computing daily kcal budget for a goal.
 */
data class GoalBudget(
    val kcal: Double,
    val deficitTargetKcal: Double = 0.0,
    val floorApplied: Boolean = false,
    val rateClamped: Boolean = false,
    val supplementKcal: Double = 0.0,
    val deficitSuppressed: Boolean = false,
    val tdeeKcal: Double? = null,
    val source: String = "auto",
    val bmrKcal: Double? = null,
    val label: String? = null,
)
