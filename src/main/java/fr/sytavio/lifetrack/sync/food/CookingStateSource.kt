package fr.sytavio.lifetrack.sync.food

/** Provenance of a cooking declaration, as sent on the wire. */
enum class CookingStateSource(val wire: String) {
    DECLARED("declared"),

    MANUFACTURER("manufacturer");

    companion object {
        /**
         * Input is trimmed before matching; null or an unrecognised value yields null rather than
         * throwing.
         */
        fun fromWire(value: String?): CookingStateSource? =
            entries.firstOrNull { it.wire == value?.trim() }
    }
}
