/*
 * Maps snake_case JSON into PhysiologicalSupplement, trimming text fields on conversion.
 */
package fr.sytavio.lifetrack.data.physiological

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing JSON keys take the constructor defaults shown here.
 */
@Serializable
data class PhysiologicalSupplementDto(
    val tier: String? = null,
    @SerialName("tier_label") val tierLabel: String = "",
    @SerialName("energy_kcal") val energyKcal: Double = 0.0,
    @SerialName("protein_g") val proteinG: Double = 0.0,
    @SerialName("has_published_value") val hasPublishedValue: Boolean = false,
    val source: String = "",
    @SerialName("energy_label") val energyLabel: String = "",
    val note: String = "",
) {
    /**
     * Trims every non-null String except tier, which is copied as is, whitespace or null included.
     */
    fun toSupplement() = PhysiologicalSupplement(
        tier = tier,
        tierLabel = tierLabel.trim(),
        energyKcal = energyKcal,
        proteinG = proteinG,
        hasPublishedValue = hasPublishedValue,
        source = source.trim(),
        energyLabel = energyLabel.trim(),
        note = note.trim(),
    )
}
