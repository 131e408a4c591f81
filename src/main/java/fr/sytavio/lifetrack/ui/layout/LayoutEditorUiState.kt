package fr.sytavio.lifetrack.ui.layout

/** Everything the editor renders: its lists, scoped to one screen. */
data class LayoutEditorUiState(
    val screen: PhoneScreen,
    /** Active blocks, in display order. */
    val visible: List<LayoutRow> = emptyList(),
    /** Off blocks worth offering to bring back. */
    val removed: List<LayoutRow> = emptyList(),
    /** Rows the screen could gain a tab for. */
    val tabs: List<LayoutRow> = emptyList(),
    /** A one-line transient notice, or null when there is none. */
    val notice: String? = null,
)
