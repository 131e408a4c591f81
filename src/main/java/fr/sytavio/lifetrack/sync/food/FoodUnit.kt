package fr.sytavio.lifetrack.sync.food

/**
 * Canonical food amount units.
 */
enum class FoodUnit(val wire: String) {
    GRAM("g"),
    MILLILITRE("ml");

    /**
     * Matching trims and ignores case, so " ML " yields MILLILITRE, not the grams fallback.
     */
    companion object {
        // Unknown or missing wire values fall back to grams.
        fun fromWire(value: String?): FoodUnit =
            entries.firstOrNull { it.wire.equals(value?.trim(), ignoreCase = true) } ?: GRAM
    }
}
