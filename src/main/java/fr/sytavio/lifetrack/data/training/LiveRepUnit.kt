package fr.sytavio.lifetrack.data.training

/**
 * The explicit unit behind a prescribed work amount. Wire values are lowercase.
 * Lenient on read: null when absent/unknown.
 */
enum class LiveRepUnit(val wire: String) {
    REPS("repetitions"),
    SECONDS("secondes");

    companion object {
        /**
         * Matching ignores case and surrounding spaces, so "Secondes " reads as SECONDS.
         */
        fun of(raw: String?): LiveRepUnit? {
            val k = raw?.trim()?.lowercase() ?: return null
            return entries.firstOrNull { it.wire == k }
        }
    }
}
