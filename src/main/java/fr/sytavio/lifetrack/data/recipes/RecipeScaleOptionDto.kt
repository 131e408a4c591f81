package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.Serializable

/**
 * Un facteur d'échelle pré-défini porté par l'API pour une recette. `value`/`label` sont
 * optionnels en sérialisation — une option sans valeur finie et positive est **rejetée** par
 * [toOption]. Un `label` vide est remplacé par l'échelle formatée.
 */
@Serializable
data class RecipeScaleOptionDto(val value: Double? = null, val label: String = "") {
    fun toOption(): RecipeScaleOption? {
        // Null, NaN, infinities, zero and negatives all return null; e.g. 0.0 gives null.
        val number = value?.takeIf { it.isFinite() && it > 0.0 } ?: return null
        // A whitespace-only label also counts as blank.
        val displayed = label.trim().ifBlank { formatScale(number) }
        return RecipeScaleOption(number, displayed)
    }
}
