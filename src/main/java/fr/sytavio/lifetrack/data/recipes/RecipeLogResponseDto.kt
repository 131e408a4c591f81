/*
 * Turns the answer of a recipe log, real or dry run, into a RecipeLogResponse. Flags and the entry
 * id pass through as they are, while computation, batch and nutriscore are converted only when
 * present and stay null otherwise; nutriscore arrives as raw JSON and goes through asNutriScore.
 */
package fr.sytavio.lifetrack.data.recipes

import fr.sytavio.lifetrack.data.nutriscore.asNutriScore
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Answer to `POST /api/health/recipes/{id}/log`, real or dry run; every field has a default. */
@Serializable
data class RecipeLogResponseDto(
    val created: Boolean = false,
    @SerialName("dry_run") val dryRun: Boolean = false,
    @SerialName("entry_id") val entryId: Long? = null,
    val computation: RecipeComputationDto? = null,
    val batch: RecipeBatchDto? = null,
    val nutriscore: JsonElement? = null,
) {
    /**
     * created and dryRun default to false, so an answer without them reads as neither created nor
     * a dry run.
     */
    fun toResponse() = RecipeLogResponse(
        created = created,
        dryRun = dryRun,
        entryId = entryId,
        computation = computation?.toComputation(),
        batch = batch?.toBatch(),
        nutriscore = nutriscore?.asNutriScore(),
    )
}

/** Wire shape of [RecipeComputation]. */
@Serializable
data class RecipeComputationDto(
    @SerialName("ingredients_weight_g") val ingredientsWeightG: Double? = null,
    @SerialName("batch_scale") val batchScale: Double? = null,
    @SerialName("prepared_kcal") val preparedKcal: Double? = null,
    @SerialName("batch_weight_g") val batchWeightG: Double? = null,
    @SerialName("kcal_per_100g") val kcalPer100g: Double? = null,
    @SerialName("served_g") val servedG: Double? = null,
    val macros: RecipeMacrosDto = RecipeMacrosDto(),
) {
    /**
     * Every number passes through unchanged, null included; a missing macros object arrives as an
     * all-null RecipeMacros through the RecipeMacrosDto default.
     */
    fun toComputation() = RecipeComputation(
        ingredientsWeightG = ingredientsWeightG,
        batchScale = batchScale,
        preparedKcal = preparedKcal,
        batchWeightG = batchWeightG,
        kcalPer100g = kcalPer100g,
        servedG = servedG,
        macros = macros.toMacros(),
    )
}
