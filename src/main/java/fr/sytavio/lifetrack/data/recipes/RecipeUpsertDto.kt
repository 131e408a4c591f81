/*
 * Serializable payload whose two batch-weight and percent fields map to snake_case JSON keys;
 * every optional field defaults to null when omitted.
 */
package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecipeUpsertDto(
    val name: String,
    val note: String? = null,
    @SerialName("typical_batch_weight_g") val typicalBatchWeightG: Double? = null,
    @SerialName("fvl_percent") val fvlPercent: Double? = null,
)
