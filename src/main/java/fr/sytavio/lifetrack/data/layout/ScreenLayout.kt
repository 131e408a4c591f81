package fr.sytavio.lifetrack.data.layout

/** Ordre des écrans et liste des écrans retirés. */
data class ScreenLayout(
    val order: List<String> = emptyList(),
    val removed: List<String> = emptyList(),
) {
    /**
     * True only when no order and no removed screen are recorded.
     */
    val isUntouched: Boolean get() = order.isEmpty() && removed.isEmpty()
}
