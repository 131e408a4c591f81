package fr.sytavio.lifetrack.data.goal

/** The goal modes, each with its wire name. */
enum class GoalMode(val wire: String) {
    WEEKLY_RATE("weekly_rate"),

    TARGET_DATE("target_date"),

    MAINTAIN("maintain"),

    RECOMPOSITION("recomposition"),
    ;

    /** Whether this mode aims to change weight; false only for [MAINTAIN]. */
    val movesWeight: Boolean get() = this != MAINTAIN

    companion object {
        /**
         * Exact, case-sensitive match on the wire name; null or an unknown name yields null
         * instead of throwing.
         */
        fun fromWire(value: String?): GoalMode? = entries.firstOrNull { it.wire == value }
    }
}
