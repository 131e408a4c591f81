/*
 * Bundles the layout editor's callbacks for moving, removing and restoring blocks, moving tabs,
 * clearing and finishing, each defaulting to a lambda that ignores its arguments.
 */
package fr.sytavio.lifetrack.ui.layout

/**
 * Actions exposed by the layout editor.
 */
data class LayoutEditorActions(
    val onMoveBlock: (id: String, delta: Int) -> Unit = { _, _ -> },
    val onRemoveBlock: (id: String) -> Unit = {},
    val onRestoreBlock: (id: String) -> Unit = {},
    val onMoveTab: (id: String, delta: Int) -> Unit = { _, _ -> },
    val onClearScreen: () -> Unit = {},
    val onClearAll: () -> Unit = {},
    val onDone: () -> Unit = {},
) {
    companion object {
        /**
         * One shared instance built only from those defaults, so calling any of its callbacks has
         * no effect.
         */
        val NoOp = LayoutEditorActions()
    }
}
