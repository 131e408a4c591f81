/*
 * Holds one stored recipe ingredient line: its position, quantity and unit, optional nutrition
 * values, whether it was resolved and why not, and whether its values are frozen.
 */
package fr.sytavio.lifetrack.data.recipes

import java.time.Instant

/**
 * As a data class, equality, hashCode and copy() cover every listed field, including frozenAt.
 */
data class RecipeIngredient(
    val id: Long,
    val position: Int,
    val foodItemId: Long?,
    val name: String,
    val brand: String?,
    val quantity: Double,
    val unit: String,
    val quantityIsCooked: Boolean?,
    val portionLabel: String?,
    val fvlPercent: Double?,
    val fvlSource: String?,
    val kcal: Double?,
    val proteinG: Double?,
    val carbsG: Double?,
    val fatG: Double?,
    val resolved: Boolean,
    val unresolvedReason: String?,
    val valuesAreFrozen: Boolean,
    val frozenAt: Instant?,
)
