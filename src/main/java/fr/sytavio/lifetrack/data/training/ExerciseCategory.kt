package fr.sytavio.lifetrack.data.training

/** Les 4 catégories d'un exercice. */
enum class ExerciseCategory(val wire: String) {
    CARDIO("cardio"),
    STRENGTH("strength"),
    MOBILITY("mobility"),
    OTHER("other");

    /**
     * Unknown or null slugs fall back to OTHER, so this lookup never returns null.
     */
    companion object {
        /** Retrouve la catégorie par son slug (espaces et casse ignorés), [OTHER] si inconnue. */
        fun of(raw: String?): ExerciseCategory =
            entries.firstOrNull { it.wire == raw?.trim()?.lowercase() } ?: OTHER
    }
}
