package fr.sytavio.lifetrack.ui.layout

import androidx.compose.runtime.Composable

/** A block: its spec and its content. */
class ScreenBlock(val spec: BlockSpec, val content: @Composable () -> Unit) {
    /**
     * Read from spec each time, so it always equals spec.id.
     */
    val id: String get() = spec.id
}
