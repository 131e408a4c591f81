/*
 * Maps raw availability-origin text to an enum entry, ignoring case and surrounding whitespace.
 */
package fr.sytavio.lifetrack.data.training

/** Origine de la disponibilité planning. */
enum class AvailabilitySource(
    val wire: String,
) {
    MANUAL("manual"),
    PROGRAMME("programme"),
    NONE("none"),
    UNKNOWN(""),
    ;

    companion object {
        fun of(raw: String?): AvailabilitySource {
            val key = raw?.trim()?.lowercase().orEmpty()
            // The empty wire is skipped, so blank or unmatched input such as "auto" yields
            // UNKNOWN, while " Manual " yields MANUAL.
            return entries.firstOrNull { it.wire.isNotEmpty() && it.wire == key } ?: UNKNOWN
        }
    }
}
