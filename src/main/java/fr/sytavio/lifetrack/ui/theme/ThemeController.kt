/*
 * Exposes the current theme mode as observable state and lets callers change it.
 */
package fr.sytavio.lifetrack.ui.theme

import kotlinx.coroutines.flow.StateFlow

interface ThemeController {
    val mode: StateFlow<ThemeMode>
    fun setMode(mode: ThemeMode)
}
