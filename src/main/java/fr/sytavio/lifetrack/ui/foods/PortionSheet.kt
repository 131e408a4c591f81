package fr.sytavio.lifetrack.ui.foods

import fr.sytavio.lifetrack.sync.food.Cooking
import fr.sytavio.lifetrack.sync.food.FoodLogRequest
import fr.sytavio.lifetrack.sync.food.FoodMath
import fr.sytavio.lifetrack.sync.food.FoodPortions
import fr.sytavio.lifetrack.sync.food.FoodPortionsBlock
import fr.sytavio.lifetrack.sync.food.FoodProduct
import fr.sytavio.lifetrack.sync.food.FoodUnit
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.food.Nutrients
import fr.sytavio.lifetrack.sync.food.PortionChoice

import java.time.Instant

/**
 * The amount dialog state: the product, the chosen portion, the meal, the shared idempotency
 * key, and the quantity field (a draft, parsed and reused for the request).
 */
data class PortionSheet(
    val product: FoodProduct,
    val amountText: String,
    val choice: PortionChoice? = null,
    val meal: Meal,
    val eatenAt: Instant,
    val idempotencyKey: String,
    val submitting: Boolean = false,
    /** The raw/cooked switch state: true means weighed cooked, null means unset. */
    val weighedCooked: Boolean? = null,
    /** Where the picked food goes — see [FoodPurpose]. */
    val purpose: FoodPurpose = FoodPurpose.JOURNAL,
) {
    val unit: FoodUnit get() = product.unit

    /** Opened for a recipe's ingredient reference rather than a journal entry. */
    val isIngredient: Boolean get() = purpose == FoodPurpose.RECIPE_INGREDIENT

    /** The quantity typed, or null while the draft does not parse. */
    val amount: Double? get() = FoodMath.parseQuantity(amountText)

    /** Amount for the live kcal/macros: the parsed value, or 0 while it does not parse. */
    val effectiveAmount: Double get() = amount ?: 0.0

    /** The product's raw/cooked conversion data, if any. */
    val cooking: Cooking? get() = product.cooking

    /** The switch is part of the form only when the cooking data is relevant. */
    val showsCookingSwitch: Boolean get() = cooking?.isRelevant() == true

    /**
     * The chosen portion, or null when the amount no longer matches that chip's quantity
     * (a hand-edited draft, a half-typed field).
     */
    val sentPortion: PortionChoice?
        get() = choice?.takeIf { FoodMath.sameQuantity(it.amount, effectiveAmount) }

    /**
     * True when the sent portion needs the sheet frame and the cooking data converts that
     * frame for the current switch state.
     */
    val portionFramesSheet: Boolean
        get() {
            // A hand-edited amount drops the chip, so no portion framing applies.
            val sent = sentPortion ?: return false
            if (!sent.portion.needsSheetFrame) return false
            return cooking?.convertsSheetFrame(weighedCooked) == true
        }

    /**
     * The amount the entry counts for the nutrients: the entered amount when the portion
     * frames the sheet, otherwise converted through the cooking data when possible.
     */
    val countedAmount: Double
        get() = when {
            // Here the entered amount counts as is. Otherwise, missing cooking data or a null
            // sheetAmount falls back to the entered amount.
            portionFramesSheet -> effectiveAmount
            else -> cooking?.sheetAmount(effectiveAmount, weighedCooked) ?: effectiveAmount
        }

    /** Live totals for the counted amount. */
    val nutrients: Nutrients get() = FoodMath.nutrientsFor(product, countedAmount)

    /** Rounded kcal of the totals. */
    val kcal: Int get() = FoodMath.roundKcal(nutrients.kcal)

    /** Quick portion chips. */
    val choices: List<PortionChoice> get() = FoodPortions.quickChoices(product)

    /** True when the product declares at least one measure: the guidance line shows. */
    val hasMeasures: Boolean get() = FoodPortions.measures(product).isNotEmpty()

    /** True once something was typed that still does not parse (drives the field error). */
    val showsAmountError: Boolean get() = amountText.isNotBlank() && amount == null

    /**
     * A parsing amount is not enough, because an incomplete product also blocks submit.
     */
    val canSubmit: Boolean get() = !submitting && amount != null && product.isComplete

    /** True when the chip's quantity matches the entered amount. */
    fun isSelected(candidate: PortionChoice): Boolean =
        FoodMath.sameQuantity(candidate.amount, effectiveAmount)

    /** The request this sheet stands for. */
    fun toRequest(): FoodLogRequest {
        // The request carries the typed amount, and the raw/cooked conversion travels as the
        // cooking state.
        val amount = amount ?: 100.0 // submit is disabled while it does not parse
        // The key is fixed when the sheet opens, so every submit of this sheet repeats it.
        return FoodLogRequest(
            idempotencyKey,
            eatenAt,
            meal,
            product,
            amount,
            sentPortion,
            cooking?.sendableState(weighedCooked),
        )
    }

    /**
     * Replaces the product's measures with freshly fetched ones when they belong to this
     * product; the chosen portion is kept only if its unit is still offered.
     */
    fun withMeasures(foodItemId: Long, block: FoodPortionsBlock): PortionSheet {
        // A block for another food item leaves the sheet unchanged.
        if (product.foodItemId != foodItemId) return this
        // Non-measure portions are kept and the block's measures are appended, so two kept plus
        // three fetched give five portions.
        val portions = FoodPortions.of(product).filter { !it.isMeasure } + block.asPortions()
        // Units come from the merged list, so a chip survives if any remaining portion offers its
        // unit.
        val units = portions.map { it.unit }.toSet()
        val updated = product.copy(portions = portions)
        // The typed amount is kept, and a dropped choice also clears sentPortion.
        return copy(
            product = updated,
            choice = choice?.takeIf { units.contains(it.portion.unit) },
        )
    }

    /** The pick handed back to whoever opened the foods panel. */
    fun toPick(): PickedFood {
        // Like toRequest, the pick holds the typed amount and the cooking state, not
        // countedAmount.
        val amount = amount ?: 100.0
        return PickedFood(product, amount, cooking?.sendableState(weighedCooked))
    }

    companion object {
        /** A fresh amount dialog for one pick, or one recipe reference (see [purpose]). */
        fun open(
            product: FoodProduct,
            now: Instant,
            idempotencyKey: String,
            explicitMeal: Meal? = null,
            purpose: FoodPurpose = FoodPurpose.JOURNAL,
        ): PortionSheet {
            // The field starts on the default chip's amount, so that chip stays selected until the
            // field is edited.
            val default = FoodPortions.defaultChoice(product)
            // eatenAt is the opening time, and the meal is derived from it unless one is given.
            return PortionSheet(
                product = product,
                amountText = formatAmount(default.amount),
                choice = default,
                meal = explicitMeal ?: FoodMath.defaultMeal(product, now),
                eatenAt = now,
                idempotencyKey = idempotencyKey,
                purpose = purpose,
            )
        }
    }
}
