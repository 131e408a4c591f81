package fr.sytavio.lifetrack.data.physiological

/** Kind d'état physiologique, avec sa valeur échangée ([wire]). */
enum class PhysiologicalStateKind(val wire: String) {
    PREGNANCY("pregnancy"),
    BREASTFEEDING("breastfeeding");

    companion object {
        /**
         * A null or unrecognised value yields null instead of throwing; matching is exact and
         * case-sensitive.
         */
        fun fromWire(value: String?): PhysiologicalStateKind? = entries.find { it.wire == value }
    }
}
