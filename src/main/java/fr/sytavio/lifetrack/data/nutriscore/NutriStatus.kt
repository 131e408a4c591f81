/*
 * Maps wire status strings onto enum entries.
 */
package fr.sytavio.lifetrack.data.nutriscore

import java.util.Locale

enum class NutriStatus(val wire: String) {
    PUBLISHED("published"),
    COMPUTED("computed"),
    NOT_APPLICABLE("not_applicable"),
    UNAVAILABLE("unavailable");

    companion object {
        /**
         * Trims and lowercases with Locale.ROOT, so " Computed " gives COMPUTED. Null or unknown
         * values fall back to UNAVAILABLE.
         */
        fun fromWire(value: String?): NutriStatus =
            entries.firstOrNull { it.wire == value?.trim()?.lowercase(Locale.ROOT) } ?: UNAVAILABLE
    }
}
