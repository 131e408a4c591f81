package fr.sytavio.lifetrack.ui.recipes

import fr.sytavio.lifetrack.data.nutriscore.NutriScore
import fr.sytavio.lifetrack.data.recipes.Recipe
import fr.sytavio.lifetrack.data.recipes.RecipeBatch
import fr.sytavio.lifetrack.data.recipes.RecipeComputation
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.ui.foods.formatAmount
import java.time.Instant
import kotlin.math.abs

/**
 * The "use a recipe" sheet — the one place a recipe turns into a diary entry.
 */
data class RecipeUsageSheet(
    val recipe: Recipe,
    val meal: Meal,
    /** Serving scale (1, 0.5, 2.0 …). */
    val batchScale: Double = 1.0,
    /** The weighed batch, as typed. */
    val batchWeightText: String = "",
    /** The serving weight, as typed. */
    val servedText: String = "",
    /** Whether the custom scale field is open. */
    val customScaleOpen: Boolean = false,
    val customScaleText: String = "",

    /** Last live preview. */
    val preview: RecipeComputation? = null,
    /** Last finalised batch. */
    val batch: RecipeBatch? = null,
    val nutriscore: NutriScore? = null,

    val previewing: Boolean = false,
    val submitting: Boolean = false,
    val previewError: String? = null,

    /** The id the submit will carry. */
    val externalId: String,
    /** Set when the sheet opens. */
    val eatenAt: Instant,
) {
    /** The batch weight parsed from [batchWeightText]. */
    val batchWeightG: Double? get() = FoodMath.parseQuantity(batchWeightText)
    /**
     * The serving weight parsed from servedText, or null when it can't be read.
     */
    val servedG: Double? get() = FoodMath.parseQuantity(servedText)

    /**
     * Empty or unreadable text parses to null and counts as 0, which blocks submit. Submit is also
     * blocked while a submit is in flight.
     */
    val canSubmit: Boolean
        get() = !submitting && (batchWeightG ?: 0.0) > 0 && (servedG ?: 0.0) > 0

    /** The preview is worth asking for once both inputs are positive. */
    val canPreview: Boolean
        get() = (batchWeightG ?: 0.0) > 0 && (servedG ?: 0.0) > 0

    /**
     * The label of the first matching option, or null for a custom scale.
     */
    val scaleLabel: String?
        get() = recipe.scaleOptions.firstOrNull { sameScale(it.value, batchScale) }?.label
    /**
     * Uses the same test as scaleLabel, so it is true exactly when scaleLabel is null, including
     * when the recipe has no scale options.
     */
    val scaleIsCustom: Boolean
        get() = recipe.scaleOptions.none { sameScale(it.value, batchScale) }

    companion object {
        /**
         * Opens the sheet with last time's scale and serving, and the recipe's batch
         * weight, prefilled.
         */
        fun open(recipe: Recipe, meal: Meal, now: Instant, externalId: String): RecipeUsageSheet =
            RecipeUsageSheet(
                recipe = recipe,
                meal = meal,
                batchScale = recipe.usage.lastBatchScale ?: 1.0,
                batchWeightText = recipe.prefilledBatchWeightG?.let(::formatAmount) ?: "",
                servedText = recipe.usage.lastServedG?.let(::formatAmount) ?: "",
                externalId = externalId,
                eatenAt = now,
            )

        /**
         * Compares within 0.001 so floating-point drift still matches a preset option; for
         * example, 0.3333 and 1.0/3 differ by about 0.00003 and count as the same scale.
         */
        fun sameScale(a: Double, b: Double): Boolean = abs(a - b) < 0.001

        /** Keeps a scale within 0.05–20. */
        fun clampScale(value: Double): Double = value.coerceIn(0.05, 20.0)
    }
}
