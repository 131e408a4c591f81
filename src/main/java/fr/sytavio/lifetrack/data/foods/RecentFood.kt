package fr.sytavio.lifetrack.data.foods

import fr.sytavio.lifetrack.sync.food.Meal

import java.time.Instant

/**
 * A recently used food. [quantity] + [unit] are the amount and unit of its last log.
 */
data class RecentFood(
    /** Name of the logged food. */
    val name: String,
    val brand: String?,
    val quantity: Double,
    /** Unit of [quantity]. */
    val unit: String,
    val kcal: Double,
    val proteinG: Double?,
    val carbsG: Double?,
    val fatG: Double?,
    /** Meal of the last log; null when uncategorized. */
    val meal: Meal?,
    /** Time of the last log, if known. */
    val lastEatenAt: Instant?,
)
