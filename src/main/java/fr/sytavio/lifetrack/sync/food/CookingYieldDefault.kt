package fr.sytavio.lifetrack.sync.food

/** A default cooking-yield ratio for a food family. */
data class CookingYieldDefault(
    val family: String,
    val familyLabel: String,
    val ratio: Double,
    val source: String? = null,
)
