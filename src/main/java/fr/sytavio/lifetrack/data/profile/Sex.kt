package fr.sytavio.lifetrack.data.profile

/**
 * Sexe du profil, avec sa valeur sur le fil.
 */
enum class Sex(val wire: String) {
    MALE("male"),
    FEMALE("female"),
    OTHER("other");

    companion object {
        /**
         * Null for null or unknown values; matching is exact and case-sensitive.
         */
        fun fromWire(value: String?): Sex? = entries.firstOrNull { it.wire == value }
    }
}
