package fr.sytavio.lifetrack.data.journal

/**
 * Origine d'une entrée du journal alimentaire, avec sa valeur serveur ([wire]).
 */
enum class EntrySource(val wire: String) {
    FOOD_ITEM("food_item"),
    RECIPE("recipe"),
    FREE("free"),
    ;

    companion object {
        /** Mappe un `source` serveur ; `null` ou inconnu → `null`. */
        fun fromWire(value: String?): EntrySource? = entries.firstOrNull { it.wire == value?.trim()?.lowercase() }
    }
}
