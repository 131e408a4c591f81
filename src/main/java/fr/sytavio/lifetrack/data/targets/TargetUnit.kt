package fr.sytavio.lifetrack.data.targets

/** The unit a [NutritionTarget] is set in. */
enum class TargetUnit {
    KCAL,
    GRAMS,
}
