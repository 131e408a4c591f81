/*
 * Decodes a recipe batch payload with snake_case keys and converts it into a RecipeBatch, tidying
 * the free-text fields on the way.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the input take these defaults, so a sparse payload still decodes: scale 1.0,
 * plausible true, no alternatives, served not exceeding the batch.
 */
@Serializable
data class RecipeBatchDto(
    val scale: Double = 1.0,
    @SerialName("scale_label") val scaleLabel: String? = null,
    @SerialName("cooking_ratio") val cookingRatio: Double? = null,
    @SerialName("cooking_ratio_plausible") val cookingRatioPlausible: Boolean = true,
    @SerialName("ratio_min") val ratioMin: Double? = null,
    @SerialName("ratio_max") val ratioMax: Double? = null,
    @SerialName("suggested_scale") val suggestedScale: Double? = null,
    val alternatives: List<RecipeBatchAlternativeDto> = emptyList(),
    @SerialName("served_exceeds_batch") val servedExceedsBatch: Boolean = false,
    val notice: String? = null,
) {
    /**
     * Label and notice are trimmed and become null when blank, so "  " gives null. Each
     * alternative is converted in order through toAlternative.
     */
    fun toBatch() = RecipeBatch(
        scale = scale,
        scaleLabel = scaleLabel?.trim()?.takeIf { it.isNotBlank() },
        cookingRatio = cookingRatio,
        cookingRatioPlausible = cookingRatioPlausible,
        ratioMin = ratioMin,
        ratioMax = ratioMax,
        suggestedScale = suggestedScale,
        alternatives = alternatives.map { it.toAlternative() },
        servedExceedsBatch = servedExceedsBatch,
        notice = notice?.trim()?.takeIf { it.isNotBlank() },
    )
}
