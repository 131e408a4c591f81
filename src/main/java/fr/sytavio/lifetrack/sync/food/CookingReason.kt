package fr.sytavio.lifetrack.sync.food

/**
 * Unmatched or null wire values make fromWire return null instead of throwing.
 */
enum class CookingReason(val wire: String) {
    STATE_UNKNOWN("state_unknown"),
    YIELD_UNKNOWN("yield_unknown");

    companion object {
        // Matches a wire value, ignoring surrounding whitespace.
        fun fromWire(value: String?): CookingReason? =
            CookingReason.entries.firstOrNull { it.wire == value?.trim() }
    }
}
