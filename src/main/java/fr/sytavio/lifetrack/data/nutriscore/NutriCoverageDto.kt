/*
 * Decodes a nutrition-score coverage summary from snake_case JSON keys, then copies every field
 * unchanged into a NutriCoverage through toCoverage.
 */
package fr.sytavio.lifetrack.data.nutriscore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to zero, so a payload that lacks any key still decodes and reports zero for
 * that count or mass.
 */
@Serializable
data class NutriCoverageDto(
    @SerialName("entries_total") val entriesTotal: Int = 0,
    @SerialName("entries_scored") val entriesScored: Int = 0,
    @SerialName("mass_g") val massG: Double = 0.0,
    @SerialName("mass_scored_g") val massScoredG: Double = 0.0,
    @SerialName("mass_ratio") val massRatio: Double = 0.0,
    @SerialName("excluded_beverages") val excludedBeverages: Int = 0,
) {
    /**
     * massRatio is copied as sent and is not recomputed from massScoredG and massG.
     */
    fun toCoverage(): NutriCoverage = NutriCoverage(
        entriesTotal = entriesTotal,
        entriesScored = entriesScored,
        massG = massG,
        massScoredG = massScoredG,
        massRatio = massRatio,
        excludedBeverages = excludedBeverages,
    )
}
