/*
 * Maps the snake_case macro keys to a RecipeMacros, each value passed on as is.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire shape of [RecipeMacros]; a missing key stays null. */
@Serializable
data class RecipeMacrosDto(
    val kcal: Double? = null,
    @SerialName("protein_g") val proteinG: Double? = null,
    @SerialName("carbs_g") val carbsG: Double? = null,
    @SerialName("fat_g") val fatG: Double? = null,
    @SerialName("fiber_g") val fiberG: Double? = null,
    @SerialName("sugar_g") val sugarG: Double? = null,
    @SerialName("sat_fat_g") val satFatG: Double? = null,
) {
    /**
     * Arguments are positional and all Double?, so their order must follow RecipeMacros'
     * constructor; a swap would still compile.
     */
    fun toMacros() = RecipeMacros(kcal, proteinG, carbsG, fatG, fiberG, sugarG, satFatG)
}
