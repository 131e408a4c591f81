package fr.sytavio.lifetrack.ui.stats

import fr.sytavio.lifetrack.ui.theme.Macro

/** One segment of the macro split. */
data class MacroShare(
    val macro: Macro,
    val kcal: Double,
    val fraction: Float,
    /** Mean daily grams, or null when unknown. */
    val gramsPerDay: Double?,
)
