package fr.sytavio.lifetrack.data

import fr.sytavio.lifetrack.sync.SyncFailure
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Shared French copy for the data layer (session state, errors, staleness labels).
 */
object DataMessages {

    const val CREDENTIALS_REJECTED = "Tes identifiants ont été refusés. Reconnecte-toi."

    const val LOGGED_OUT = "Tu n'es pas connecté."

    const val LOGIN_REQUIRED =
        "Connecte-toi à ton compte pour débloquer le journal et les statistiques."

    /**
     * Maps a [SyncFailure] to a calm, non-technical French message. A non-blank [serverMessage]
     * takes precedence over the generic copy.
     */
    fun of(failure: SyncFailure, serverMessage: String? = null): String =
        serverMessage?.trim().takeIf { !it.isNullOrEmpty() } ?: when (failure) {
            // Exhaustive when: a new SyncFailure value fails to compile until it gets copy here. A
            // blank serverMessage such as "  " trims to empty and falls back to this copy.
            SyncFailure.NOT_CONFIGURED -> "Aucun serveur n'est configuré."
            SyncFailure.PERMISSION_DENIED -> "Autorisation refusée."
            SyncFailure.HEALTH_CONNECT_UNAVAILABLE -> "Health Connect n'est pas disponible."
            SyncFailure.NETWORK -> "Serveur injoignable. Vérifie ta connexion."
            SyncFailure.UNAUTHORIZED -> "Session expirée. Reconnecte-toi."
            SyncFailure.FORBIDDEN -> "Accès refusé par le serveur."
            SyncFailure.RATE_LIMITED -> "Trop de requêtes. Réessaie dans un instant."
            SyncFailure.SERVER -> "Le serveur a rencontré une erreur."
            SyncFailure.PAYLOAD -> "Réponse inattendue du serveur."
            SyncFailure.CLEARTEXT_BLOCKED -> "Connexion non chiffrée refusée."
            SyncFailure.UNKNOWN -> "Une erreur est survenue."
        }

    /**
     * Human copy for a [Staleness.capturedAt] snapshot time. Same-day values read as
     * `"Données de 17:34"`; older days read as `"Données du 16 juillet à 19:02"`.
     */
    fun staleLabel(capturedAt: Instant, zone: ZoneId = ZoneId.systemDefault()): String {
        val when_ = capturedAt.atZone(zone)
        val date = when_.toLocalDate()
        // Zero-padded, e.g. 9:05 becomes "09:05".
        val time = String.format("%02d:%02d", when_.hour, when_.minute)
        // Today is taken in the same zone as capturedAt, so the same-day check follows that zone
        // rather than UTC.
        val today = LocalDate.now(zone)

        return if (date == today) {
            "Données de $time"
        } else {
            // monthValue runs 1..12 and the array is 0-based, e.g. July (7) reads MONTHS[6],
            // "juillet".
            val month = MONTHS[date.monthValue - 1]
            "Données du ${date.dayOfMonth} $month à $time"
        }
    }

    @Suppress("MaxLineLength")
    private val MONTHS =
        arrayOf(
            "janvier",
            "février",
            "mars",
            "avril",
            "mai",
            "juin",
            "juillet",
            "août",
            "septembre",
            "octobre",
            "novembre",
            "décembre"
        )
}
