package fr.sytavio.lifetrack.data.training

import java.util.Locale

/**
 * Kind métier d'une séance.
 *
 * @property wire valeur brute correspondante dans la colonne `type`.
 */
enum class SessionKind(val wire: String) {
    STRENGTH("force"),
    CARDIO("cardio"),
    MOBILITY("mobilite"),
    MIXED("mixte"),

    /** Type non reconnu ; sa valeur ("") n'est jamais reconnue par [of]. */
    UNKNOWN("");

    companion object {
        /**
         * Interprète la valeur brute du type de séance.
         *
         *  - `null` ou vide → `null`.
         *  - connu          → la kind.
         *  - autre          → [UNKNOWN].
         */
        fun of(raw: String?): SessionKind? {
            // Trimming and lowercasing with Locale.ROOT makes " Force " match "force" whatever the
            // device locale.
            val value = raw?.trim()?.lowercase(Locale.ROOT).orEmpty()
            if (value.isEmpty()) return null
            // UNKNOWN is skipped during matching, so any non-empty unrecognised value falls back
            // to it.
            return entries.firstOrNull { it.wire.isNotEmpty() && it.wire == value } ?: UNKNOWN
        }
    }
}
