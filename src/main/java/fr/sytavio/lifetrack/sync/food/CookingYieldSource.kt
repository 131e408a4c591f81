/*
 * Maps cooking-yield provenance wire strings to enum entries.
 */
package fr.sytavio.lifetrack.sync.food

enum class CookingYieldSource(val wire: String) {
    MEASURED("measured"),
    DECLARED("declared"),
    DEFAULT("default");

    companion object {
        /**
         * Input is trimmed, then matched exactly and case-sensitively; null or unmatched values
         * return null.
         */
        fun fromWire(value: String?): CookingYieldSource? =
            entries.find { it.wire == value?.trim() }
    }
}
