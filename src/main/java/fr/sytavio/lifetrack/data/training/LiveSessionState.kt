package fr.sytavio.lifetrack.data.training

/**
 * State of a live training session, parsed from its wire value. Anything unrecognised,
 * blank or null maps to [UNKNOWN].
 */
enum class LiveSessionState(val wire: String) {
    ACTIVE("active"),
    FINISHED("finished"),
    ABANDONED("abandoned"),
    FILED("filed"),
    UNKNOWN("");

    /** True only for a running session. */
    val isOpen: Boolean get() = this == ACTIVE

    companion object {
        fun of(raw: String?): LiveSessionState {
            // Input is trimmed and lowercased, so " Active " maps to ACTIVE.
            val key = raw?.trim()?.lowercase().orEmpty()
            // UNKNOWN is excluded from matching, so it is only ever returned as the fallback.
            return entries.firstOrNull { it != UNKNOWN && it.wire == key } ?: UNKNOWN
        }
    }
}
