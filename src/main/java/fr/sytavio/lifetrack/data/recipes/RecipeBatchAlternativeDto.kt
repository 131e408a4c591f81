/*
 * Holds one alternative batch as decoded by kotlinx.serialization, with snake_case keys and
 * defaults filling absent fields, then converts it to the domain RecipeBatchAlternative.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Lot alternatif sérialisé — même forme que [RecipeBatchAlternative]. */
@Serializable
data class RecipeBatchAlternativeDto(
    val scale: Double = 1.0,
    @SerialName("scale_label")
    val scaleLabel: String? = null,
    @SerialName("cooking_ratio")
    val cookingRatio: Double? = null,
    val plausible: Boolean = true,
) {
    /**
     * The label is trimmed and a blank result becomes null, so "  x2 " gives "x2" and "   " gives
     * null; the other fields pass through unchanged.
     */
    fun toAlternative(): RecipeBatchAlternative =
        RecipeBatchAlternative(
            scale = scale,
            scaleLabel = scaleLabel?.trim()?.takeIf { it.isNotBlank() },
            cookingRatio = cookingRatio,
            plausible = plausible,
        )
}
