package fr.sytavio.lifetrack.data.training

import java.util.Locale

/**
 * Origine déclarée d'une coche d'item.
 *
 *  - [MANUAL] : saisie manuelle ;
 *  - [AUTO]   : remplie automatiquement ;
 *  - [UNKNOWN]: valeur présente mais non reconnue par ce client.
 */
enum class TrainingCheckSource {
    MANUAL,
    AUTO,
    UNKNOWN,
    ;

    companion object {
        /**
         * Décode le wire de façon tolérante : null pour l'absence ou une valeur
         * vide ; tout ce qui existe mais n'est ni MANUAL ni AUTO → [UNKNOWN].
         */
        fun of(raw: String?): TrainingCheckSource? =
            when (raw?.trim()?.lowercase(Locale.ROOT)) {
                // Blank input counts as absent, not UNKNOWN. Matching ignores case and surrounding
                // spaces, so " AUTO " maps to AUTO.
                null, "" -> null
                "manual", "user" -> MANUAL
                "auto", "workout", "health_connect", "automatic" -> AUTO
                else -> UNKNOWN
            }
    }
}
