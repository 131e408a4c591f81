package fr.sytavio.lifetrack.data.training

/**
 * Mode de mesure de travail d'un appareil.
 */
enum class EquipmentMeasure(val wire: String) {
    /** On mesure un poids. */
    LOAD("charge"),
    /** Niveaux discrets (machine à niveaux). */
    LEVELS("niveaux"),
    /** Vitesse. */
    SPEED("vitesse"),
    /** Aucune mesure. */
    NONE("aucune");

    /**
     * Wire slugs must stay lowercase because input is trimmed and lowercased before matching. Null
     * or unknown input gives null.
     */
    companion object {
        /** Retrouve le mode par son slug (espaces et casse ignorés), null si inconnu. */
        fun of(raw: String?): EquipmentMeasure? =
            entries.firstOrNull { it.wire == raw?.trim()?.lowercase() }
    }
}
