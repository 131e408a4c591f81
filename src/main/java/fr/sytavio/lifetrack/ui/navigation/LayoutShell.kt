package fr.sytavio.lifetrack.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Content supplied for the layout-config screen.
 *
 * Default-empty so a shell that doesn't supply it still compiles.
 */
data class LayoutShell(
    /** Current top-level-route order, one route's `wire` string per entry. */
    val tabOrder: List<String> = emptyList(),
    /** The layout editor, or null if none is supplied. */
    val editor: (@Composable (screenId: String, modifier: Modifier, onClose: () -> Unit) -> Unit)? = null,
)
