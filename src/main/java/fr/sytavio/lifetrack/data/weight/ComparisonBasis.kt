/*
 * Maps each comparison basis to its wire string; fromWire returns null for a null or unmatched
 * string.
 */
package fr.sytavio.lifetrack.data.weight

/** Wire: basis. */
enum class ComparisonBasis(val wire: String) {
    PREVIOUS_DAY("previous_day"),
    DAY_REFERENCE("day_reference"),
    FIRST_EVER("first_ever");

    companion object {
        fun fromWire(value: String?): ComparisonBasis? = entries.firstOrNull { it.wire == value }
    }
}
