package fr.sytavio.lifetrack.sync.food

/** Nutrients of one logged quantity; kcal is 0 when unknown, each other value may be absent. */
data class Nutrients(
    val kcal: Double,
    val proteinG: Double? = null,
    val carbsG: Double? = null,
    val fatG: Double? = null,
    val fiberG: Double? = null,
    val sugarG: Double? = null,
    val satFatG: Double? = null,
    val sodiumMg: Double? = null,
)
