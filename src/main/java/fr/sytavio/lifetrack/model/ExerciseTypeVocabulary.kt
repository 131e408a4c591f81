package fr.sytavio.lifetrack.model

/**
 * Exercise-type vocabulary.
 *
 * The set below holds the normalized exercise types that map to a sport type.
 */
object ExerciseTypeVocabulary {

    /**
     * Entries are compared against normalize output, so each must be lower-case with underscores
     * and no dashes or spaces, or it can never match.
     */
    val MAPPED_TO_SPORT_TYPE: Set<String> = setOf(
        "running_treadmill",
        "treadmill_run",
        "walking_treadmill",
        "treadmill_walk",
        "treadmill",
        "running",
        "run",
        "walking",
        "walk",
        "biking",
        "biking_stationary",
        "cycling",
        "swimming_pool",
        "swimming_open_water",
        "swimming",
        "strength_training",
        "weightlifting",
        "strength",
        "high_intensity_interval_training",
        "hiit",
        "yoga",
        "hiking",
    )

    /**
     * Normalize a raw exercise-type string: trimmed, lower-cased, with dashes
     * and spaces turned into underscores.
     */
    fun normalize(raw: String): String {
        val s = raw.trim().lowercase()
        // For example, " Treadmill-Run " becomes "treadmill_run". Runs of spaces are not
        // collapsed, so "a  b" becomes "a__b".
        return s.replace('-', '_').replace(' ', '_')
    }

    fun isMapped(raw: String): Boolean = normalize(raw) in MAPPED_TO_SPORT_TYPE
}
