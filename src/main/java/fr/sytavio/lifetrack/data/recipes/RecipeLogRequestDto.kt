package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for logging a recipe.
 */
@Serializable
data class RecipeLogRequestDto(
    val meal: String,
    @SerialName("eaten_at") val eatenAt: String? = null,
    @SerialName("batch_scale") val batchScale: Double,
    @SerialName("batch_weight_g") val batchWeightG: Double,
    @SerialName("served_g") val servedG: Double,
    @SerialName("dry_run") val dryRun: Boolean = false,
    @SerialName("external_id") val externalId: String? = null,
)
