package fr.sytavio.lifetrack.data.training

/** Type de sport/activité d’un exercice, avec sa valeur `wire`. */
enum class TrainingSportType(val wire: String) {
    TREADMILL_WALK("treadmill_walk"),
    TREADMILL_RUN("treadmill_run"),
    WALKING("walking"),
    RUNNING("running"),
    CYCLING("cycling"),
    SWIMMING("swimming"),
    STRENGTH("strength"),
    HIIT("hiit"),
    YOGA("yoga"),
    HIKING("hiking"),
    OTHER("other");

    companion object {
        /** Type normalisé depuis sa valeur `wire`, ou null si inconnu. */
        fun of(raw: String?): TrainingSportType? {
            // Trimmed and lowercased, so " Running " matches "running". Null or unknown text gives
            // null.
            val key = raw?.trim()?.lowercase()
            return entries.firstOrNull { it.wire == key }
        }
    }
}
