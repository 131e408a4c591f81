package fr.sytavio.lifetrack.sync.food

/**
 * Where a portion's gram weight came from. An unknown token is dropped (see [fromWire]) rather
 * than surfaced, so an unrecognised server value never breaks decoding.
 */
enum class PortionSource(val wire: String) {
    /** From the manufacturer's packaging. */
    PACKAGING("packaging"),

    /** Measured by hand. */
    MEASURED("measured"),

    /** Typed by hand. */
    TYPED("typed");

    /**
     * Matching ignores case and surrounding whitespace, so " Packaging " parses to PACKAGING,
     * while null, blank or unlisted tokens give null.
     */
    companion object {
        /** Parse the wire token; null for anything we do not recognise (or blank). */
        fun fromWire(value: String?): PortionSource? =
            value?.trim()?.lowercase()?.let { token -> entries.firstOrNull { it.wire == token } }
    }
}
