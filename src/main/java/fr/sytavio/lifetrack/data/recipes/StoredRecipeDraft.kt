/*
 * Serializable recipe draft. Every field has a default, so JSON missing a key still decodes.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StoredRecipeDraft(
    @SerialName("recipe_id") val recipeId: Long? = null,
    val name: String = "",
    val note: String = "",
    @SerialName("batch_weight") val batchWeight: String = "",
    @SerialName("fvl_percent") val fvlPercent: String = "",
    val ingredients: List<StoredIngredient> = emptyList(),
) {
    /**
     * Only a non-blank name or at least one ingredient makes a draft worth restoring.
     */
    val isWorthRestoring: Boolean
        get() = name.isNotBlank() || ingredients.isNotEmpty()
}
