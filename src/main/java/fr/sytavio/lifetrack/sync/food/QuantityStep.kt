package fr.sytavio.lifetrack.sync.food

/**
 * Unit-aware increment and bounds for a quantity input.
 *
 * A fixed +1 is right for a piece, but not for grams, so the step depends on the unit.
 * Unknown units fall back to [DEFAULT].
 */
object QuantityStep {
    const val DEFAULT = 1.0

    const val GRAM = "g"
    const val MILLILITRE = "ml"
    const val PORTION = "portion"
    const val PIECE = "piece"

    private val BY_UNIT = mapOf(
        GRAM to 10.0,
        MILLILITRE to 10.0,
        PORTION to 0.5,
        PIECE to 1.0,
    )

    /**
     * The unit is trimmed and lowercased first, so " G " steps by 10.0; null or unlisted units
     * step by 1.0.
     */
    fun of(unit: String?): Double = BY_UNIT[unit.normalised()] ?: DEFAULT

    /**
     * Every range starts at 0.0; piece and unlisted units share the 0.0..100.0 fallback.
     */
    fun rangeOf(unit: String?): ClosedFloatingPointRange<Double> = when (unit.normalised()) {
        GRAM, MILLILITRE -> 0.0..5000.0
        PORTION -> 0.0..50.0
        else -> 0.0..100.0
    }

    private fun String?.normalised() = this?.trim()?.lowercase().orEmpty()
}
