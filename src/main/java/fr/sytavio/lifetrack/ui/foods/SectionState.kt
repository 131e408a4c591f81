package fr.sytavio.lifetrack.ui.foods

/** Three-state model for a list section: loading, ready with items, or failed with a message. */
sealed interface SectionState<out T> {
    /**
     * Nothing lets Loading and Failed serve as a section of any item type.
     */
    data object Loading : SectionState<Nothing>
    data class Ready<T>(val items: List<T>, val staleLabel: String? = null) : SectionState<T>
    data class Failed(val message: String) : SectionState<Nothing>
}
