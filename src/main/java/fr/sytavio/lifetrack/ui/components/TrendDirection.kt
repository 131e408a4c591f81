package fr.sytavio.lifetrack.ui.components

/** Which way a value moved, shown by the arrow of a delta line. */
enum class TrendDirection {
    UP,
    DOWN,
    FLAT,
}
