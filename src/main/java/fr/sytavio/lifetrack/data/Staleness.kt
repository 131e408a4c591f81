package fr.sytavio.lifetrack.data

import java.time.Instant
import java.time.ZoneId

/**
 * Staleness marker attached to data served stale.
 *
 * @property capturedAt moment the snapshot was taken.
 * @property label calm French copy: `"Données de 17:34"` / `"Données du 16 juillet à 19:02"`.
 */
data class Staleness(
    val capturedAt: Instant,
    val label: String
) {
    companion object {
        /**
         * The label is fixed at creation, so a same-day label keeps reading "Données de 17:34"
         * after midnight.
         */
        fun of(capturedAt: Instant, zone: ZoneId = ZoneId.systemDefault()): Staleness =
            Staleness(capturedAt, DataMessages.staleLabel(capturedAt, zone))
    }
}
