package fr.sytavio.lifetrack.sync.health

import fr.sytavio.lifetrack.model.HealthMetric
import fr.sytavio.lifetrack.model.IngestRecordDto

/**
 * Résultat de la traduction d'une metric Health Connect en ligne IngestRecord : soit
 * [Mapped] (la ligne produite), soit [Discarded] (la metric jetée, avec sa raison).
 *
 * [MetricMapping.Discarded] porte la raison pour que cet écart ne soit JAMAIS silencieux.
 */
sealed interface MetricMapping {

    val metric: HealthMetric

    data class Mapped(override val metric: HealthMetric, val record: IngestRecordDto) : MetricMapping

    data class Discarded(
        override val metric: HealthMetric,
        val reason: HealthDiscardReason,
        val value: Double?
    ) : MetricMapping

    /**
     * Null for Discarded, so callers can mapNotNull over results for rows while each discard keeps
     * its reason.
     */
    val recordOrNull: IngestRecordDto? get() = (this as? Mapped)?.record
}
