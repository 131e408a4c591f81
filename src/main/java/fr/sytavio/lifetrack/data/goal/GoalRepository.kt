package fr.sytavio.lifetrack.data.goal

import fr.sytavio.lifetrack.data.DataResult

/** Access to the user's goal. */
interface GoalRepository {
    /** Saves a goal draft. */
    suspend fun save(draft: GoalDraft): DataResult<Goal>

    /** Logs a weigh-in. */
    suspend fun logWeight(weightKg: Double): DataResult<Unit>

    /** The active goal, or null when the user has not set one yet. */
    suspend fun activeGoal(): DataResult<ActiveGoal?>
}
