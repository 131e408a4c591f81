/*
 * Maps one recipe ingredient from JSON onto the domain RecipeIngredient. kotlinx.serialization
 * fills the snake_case fields, using the declared default for any absent key, so a missing key
 * does not fail decoding. In that case id and position fall back to 0, quantity to 0.0, resolved
 * to true and valuesAreFrozen to false. toIngredient then cleans the text fields and parses
 * frozenAt.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Lecture JSON d'un ingrédient de recette : `null` = « inconnu »
 * (jamais de 0 inventé), date ISO → [Instant] avec repli `null`
 * ([parseInstantLenient]).
 *
 * `name` est nettoyé (`trim()`) avec repli "Sans nom", une `unit` vide
 * retombe sur "g", et les textes optionnels vides deviennent `null`.
 */
@Serializable
data class RecipeIngredientDto(
    val id: Long = 0,
    val position: Int = 0,
    @SerialName("food_item_id") val foodItemId: Long? = null,
    val name: String = "",
    val brand: String? = null,
    val quantity: Double = 0.0,
    val unit: String = "g",
    @SerialName("quantity_is_cooked") val quantityIsCooked: Boolean? = null,
    @SerialName("portion_label") val portionLabel: String? = null,
    @SerialName("fvl_percent") val fvlPercent: Double? = null,
    @SerialName("fvl_source") val fvlSource: String? = null,
    val kcal: Double? = null,
    @SerialName("protein_g") val proteinG: Double? = null,
    @SerialName("carbs_g") val carbsG: Double? = null,
    @SerialName("fat_g") val fatG: Double? = null,
    val resolved: Boolean = true,
    @SerialName("unresolved_reason") val unresolvedReason: String? = null,
    @SerialName("values_are_frozen") val valuesAreFrozen: Boolean = false,
    @SerialName("frozen_at") val frozenAt: String? = null,
) {
    /**
     * Unlike the other texts, unit is only checked for blankness and not trimmed: " kg " passes
     * through unchanged, while "  " becomes "g". Nutrient values, fvlPercent and quantityIsCooked
     * are copied as they are, so a null stays null and callers must handle unknown values rather
     * than zeros.
     */
    fun toIngredient(): RecipeIngredient = RecipeIngredient(
        id = id,
        position = position,
        foodItemId = foodItemId,
        name = name.trim().ifBlank { "Sans nom" },
        brand = brand?.trim()?.ifBlank { null },
        quantity = quantity,
        unit = unit.ifBlank { "g" },
        quantityIsCooked = quantityIsCooked,
        portionLabel = portionLabel?.trim()?.ifBlank { null },
        fvlPercent = fvlPercent,
        fvlSource = fvlSource?.trim()?.ifBlank { null },
        kcal = kcal,
        proteinG = proteinG,
        carbsG = carbsG,
        fatG = fatG,
        resolved = resolved,
        unresolvedReason = unresolvedReason?.trim()?.ifBlank { null },
        valuesAreFrozen = valuesAreFrozen,
        frozenAt = parseInstantLenient(frozenAt),
    )
}
