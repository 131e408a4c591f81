package fr.sytavio.lifetrack.sync.food

import java.time.Instant

/**
 * Intent to add one food product to the daily nutrition log, with the choices made on top of the
 * cached [product].
 *
 * [idempotencyKey] identifies this log request. [eatenAt] is an absolute instant.
 *
 * [portion] and [weighedCooked] are optional: a portion choice picks how the [product] is framed,
 * and [weighedCooked] states whether the quantity was weighed cooked. What is actually sent for the
 * weighed state is [sentWeighedCooked].
 */
data class FoodLogRequest(
    val idempotencyKey: String,
    val eatenAt: Instant,
    val meal: Meal,
    val product: FoodProduct,
    val quantity: Double,
    val portion: PortionChoice? = null,
    val weighedCooked: Boolean? = null,
) {
    /**
     * [weighedCooked] as it is sent.
     *
     * `null` when the portion frames a sheet; otherwise the state the product's cooking rules allow
     * to be sent, falling back to [weighedCooked] only for a product without cooking rules.
     */
    val sentWeighedCooked: Boolean?
        get() {
            // A sheet-framed portion takes no weighed state at all.
            if (portionFramesSheet) return null
            val cooking = product.cooking
            // Cooking rules take precedence only when they yield a state. A null from them falls
            // through instead of being returned here.
            if (cooking != null) cooking.sendableState(weighedCooked)?.let { return it }
            // With cooking rules present this is reached only after they yielded null, so it then
            // gives null. The raw weighedCooked is sent only for a product without rules.
            return weighedCookedWithoutSheet
        }

    private val weighedCookedWithoutSheet: Boolean?
        get() =
            if (product.cooking == null) {
                // This passes through unchanged, including null when no weighed choice was made.
                weighedCooked
            } else {
                // The product has cooking rules that did not yield a state to send.
                null
            }

    /**
     * Whether the current portion choice needs a sheet frame that the product's cooking rules
     * convert for [weighedCooked].
     */
    private val portionFramesSheet: Boolean get() =
        portion?.portion?.needsSheetFrame == true &&
            product.cooking?.convertsSheetFrame(weighedCooked) == true

    /**
     * The quantity that counts toward the totals.
     *
     * Equal to [quantity] when the portion frames a sheet; otherwise the amount the product's
     * cooking rules derive from [quantity] and [weighedCooked], or [quantity] when they give none.
     */
    val countedQuantity: Double get() =
        when {
            // This is checked first: a sheet-framed portion counts the typed quantity as is, and
            // sheetAmount is never consulted for it.
            portionFramesSheet -> quantity
            else -> product.cooking?.sheetAmount(quantity, weighedCooked) ?: quantity
        }

    /** The full per-100 snapshot scaled at the [countedQuantity]. */
    val nutrients: Nutrients get() = FoodMath.nutrientsFor(product, countedQuantity)
}
