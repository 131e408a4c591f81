/*
 * Serializable wire form of a score breakdown, converted to NutriBreakdown through toBreakdown.
 */
package fr.sytavio.lifetrack.data.nutriscore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case keys map onto the fields, and absent keys fall back to the defaults.
 */
@Serializable
data class NutriBreakdownDto(
    @SerialName("negative_points") val negativePoints: Int = 0,
    @SerialName("positive_points") val positivePoints: Int = 0,
    val components: List<NutriComponentDto> = emptyList()
) {
    /**
     * Components whose conversion yields null are dropped.
     */
    fun toBreakdown(): NutriBreakdown = NutriBreakdown(
        negativePoints = negativePoints,
        positivePoints = positivePoints,
        components = components.mapNotNull { it.toComponent() }
    )
}
