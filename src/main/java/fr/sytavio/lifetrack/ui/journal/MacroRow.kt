package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.ui.theme.Macro

/**
 * One macro's current amount against its goal; manual defaults to false.
 */
data class MacroRow(
    val macro: Macro,
    val current: Double,
    val goal: Double,
    // Whether the goal was set manually.
    val manual: Boolean = false,
)
