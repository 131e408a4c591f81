package fr.sytavio.lifetrack.data.training

/**
 * L'UNITÉ dans laquelle un exercice se comptabilise.
 */
enum class ExerciseUnit(val wire: String) {
    /** Comptée par répétitions. */
    REPS("reps"),
    /** Mesurée en temps. */
    TIME("time"),
    /** Mesurée en distance. */
    DISTANCE("distance");

    companion object {
        /**
         * Parse la valeur wire d'un item REÇU. Tolérant aux blancs et à la casse ;
         * une valeur absente ou inconnue retombe sur [REPS].
         */
        fun of(raw: String?): ExerciseUnit {
            // Trimming and lowercasing let " Time " match "time".
            val wanted = raw?.trim()?.lowercase()
            // A null or blank value matches no wire string, so it falls back to REPS.
            return values().firstOrNull { it.wire == wanted } ?: REPS
        }
    }
}
