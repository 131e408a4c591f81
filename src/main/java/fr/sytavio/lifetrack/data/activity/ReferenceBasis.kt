package fr.sytavio.lifetrack.data.activity

/**
 * The reference a steps goal is measured against.
 *
 * On the wire it is the canonical token: `total`, `active` or `undeclared`.
 */
enum class ReferenceBasis(val includesRest: Boolean?, val wire: String) {
    /** Includes slow walking. */
    TOTAL(true, "total"),

    /** Active only, slow walking excluded. */
    ACTIVE(false, "active"),

    /** No reference declared. */
    UNDECLARED(null, "undeclared");

    companion object {
        /**
         * Inverse of the includesRest column: each Boolean? value maps to exactly one entry, so
         * ofDeclaration(e.includesRest) returns e.
         */
        fun ofDeclaration(includesRest: Boolean?): ReferenceBasis = when (includesRest) {
            null -> UNDECLARED
            true -> TOTAL
            false -> ACTIVE
        }

        /** Unknown or missing tokens fall back to [UNDECLARED]. */
        fun ofWire(value: String?): ReferenceBasis =
            entries.firstOrNull { it.wire == value?.trim() } ?: UNDECLARED
    }
}
