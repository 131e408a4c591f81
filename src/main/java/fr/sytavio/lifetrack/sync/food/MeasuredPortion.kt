package fr.sytavio.lifetrack.sync.food

/**
 * A measured unit — "croissant", "slice", "waffle" — and the weight one unit
 * is. Either measured directly ("1 croissant = 66 g"), or derived from a count
 * weighed together ("20 crackers, 60 g → a cracker is 3 g").
 */
data class MeasuredPortion(
    val id: Long,
    val name: String,
    val weightG: Double,
    val unit: String,
    val label: String?,
    val source: PortionSource,
    val measuredCount: Int? = null,
    val measuredTotalG: Double? = null,
    /** The sentence kept beside the number — "1 croissant = 66 g". */
    val measurementLabel: String? = null,
    /** Who measured it, when known. */
    val authorName: String? = null,
    /** True when this install measured it. */
    val measuredByMe: Boolean = false
) {
    val isMeasured: Boolean get() = source == PortionSource.MEASURED

    /**
     * Turns the measurement into a [FoodPortion] of one unit, or null when the
     * unit is blank or [FoodMath.sanitizeQuantity] rejects the stored weight.
     */
    fun toPortion(): FoodPortion? {
        // The trimmed unit becomes the portion unit. Blank or whitespace-only units give no
        // portion.
        val clean = unit.trim()
        if (clean.isEmpty()) return null
        return FoodMath.sanitizeQuantity(weightG)?.let {
            // The default quantity is 1.0 because weightG is the weight of a single unit.
            // portionId ties the portion back to this measurement.
            FoodPortion(
                unit = clean,
                factor = it,
                defaultQuantity = 1.0,
                label = label,
                source = source,
                portionId = id,
                measurementLabel = measurementLabel
            )
        }
    }
}
