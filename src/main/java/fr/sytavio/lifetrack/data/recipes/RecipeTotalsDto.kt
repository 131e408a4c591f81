/*
 * Turns recipe totals from the wire into RecipeTotals; every flag, count and macro is passed on,
 * and an answer lacking a field gets its constructor default: false, zero or null.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire shape of [RecipeTotals]; every field has a default. */
@Serializable
data class RecipeTotalsDto(
    @SerialName("ingredients_weight_g") val ingredientsWeightG: Double? = null,
    @SerialName("ingredients_weight_is_approximate") val ingredientsWeightIsApproximate: Boolean = false,
    val macros: RecipeMacrosDto = RecipeMacrosDto(),
    val partial: Boolean = false,
    @SerialName("unresolved_ingredients") val unresolvedIngredients: Int = 0,
    @SerialName("frozen_ingredients") val frozenIngredients: Int = 0,
) {
    /**
     * A missing macros object still maps, as an all-null RecipeMacros, never as zeros.
     */
    fun toTotals() = RecipeTotals(
        ingredientsWeightG = ingredientsWeightG,
        ingredientsWeightIsApproximate = ingredientsWeightIsApproximate,
        macros = macros.toMacros(),
        partial = partial,
        unresolvedIngredients = unresolvedIngredients,
        frozenIngredients = frozenIngredients,
    )
}
