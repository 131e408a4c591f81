package fr.sytavio.lifetrack.ui.components

/**
 * Visual tone for a delta indicator.
 */
public enum class DeltaTone {
    /**
     * Tone does not follow the sign of the delta. A decrease may still be POSITIVE.
     */
    POSITIVE,
    NEGATIVE,
    NEUTRAL,
}
