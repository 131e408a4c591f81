package fr.sytavio.lifetrack.data.journal

/**
 * Zone de couleur calculee cote backend. LifeTrack applique ces 7 zones
 * sans recalculer les seuils localement.
 */
enum class CalorieZone(val wire: String) {
    OUT_LOW("out_low"),
    RED_LOW("red_low"),
    ORANGE_LOW("orange_low"),
    IN_TARGET("in_target"),
    ORANGE_HIGH("orange_high"),
    RED_HIGH("red_high"),
    OUT_HIGH("out_high"),
    /** Sentinelle : valeur absente ou non reconnue. */
    UNKNOWN("unknown");

    companion object {
        fun fromWire(value: String?): CalorieZone {
            // Trim and lowercase so " In_Target " still matches; null or unrecognised input yields
            // UNKNOWN rather than throwing.
            val normalized = value?.trim()?.lowercase()
            return entries.firstOrNull { it.wire == normalized } ?: UNKNOWN
        }
    }
}
