package fr.sytavio.lifetrack.data.training

/** Cible de l'item. */
data class LiveTarget(
    val sets: Int? = null,
    val repMin: Int? = null,
    val repMax: Int? = null,
    val repUnit: LiveRepUnit? = null,
    val repUnitLabel: String? = null,
    val reps: Int? = null,
    val weightKg: Double? = null,
    val durationS: Int? = null,
    val restS: Int? = null,
    val isUnilateral: Boolean = false,
    val text: String? = null,
)
