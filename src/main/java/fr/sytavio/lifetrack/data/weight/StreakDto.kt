/*
 * Serializable streak counts where missing fields default to zero, copied field for field into a
 * Streak.
 */
package fr.sytavio.lifetrack.data.weight

import kotlinx.serialization.Serializable

@Serializable data class StreakDto(
    val current: Int = 0,
    val best: Int = 0,
) {
    fun toStreak(): Streak = Streak(current = current, best = best)
}
