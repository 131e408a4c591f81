package fr.sytavio.lifetrack.data.recipes

/** Energy and macros of a recipe (whole batch, per 100 g or a serving); null = unknown, never 0. */
data class RecipeMacros(
    val kcal: Double? = null,
    val proteinG: Double? = null,
    val carbsG: Double? = null,
    val fatG: Double? = null,
    val fiberG: Double? = null,
    val sugarG: Double? = null,
    val satFatG: Double? = null,
)
