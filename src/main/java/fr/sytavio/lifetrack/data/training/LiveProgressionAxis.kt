package fr.sytavio.lifetrack.data.training

/** Which axis the progression climbs. Lowercase wire values. */
enum class LiveProgressionAxis(val wire: String) {
    LOAD("charge"),
    VARIANT("variante"),
    DURATION("duree"),
    REPETITIONS("repetitions"),
    SPEED("vitesse");

    companion object {
        /** Lenient: null on a missing or unknown wire value. */
        fun of(raw: String?): LiveProgressionAxis? {
            // Trimmed and lowercased first, so " Duree " still matches DURATION; unknown values
            // fall through to null.
            val k = raw?.trim()?.lowercase() ?: return null
            return entries.firstOrNull { it.wire == k }
        }
    }
}
