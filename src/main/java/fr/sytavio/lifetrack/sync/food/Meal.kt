/*
 * Meal slots, each with the name sent in quick-log bodies and the numeric code used in records.
 * fromWire matches names after trimming, ignoring case.
 */
package fr.sytavio.lifetrack.sync.food

/** Repas d'une entrée (wire + code numérique). */
enum class Meal(val wire: String, val code: Int) {
    BREAKFAST("breakfast", 1),
    LUNCH("lunch", 2),
    DINNER("dinner", 3),
    SNACK("snack", 4);

    companion object {
        fun fromWire(value: String?): Meal? = entries.firstOrNull {
            it.wire.equals(value?.trim(), ignoreCase = true)
        }
    }
}
