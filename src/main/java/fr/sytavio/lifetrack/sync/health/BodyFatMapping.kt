package fr.sytavio.lifetrack.sync.health

import fr.sytavio.lifetrack.model.IngestRecordDto

/**
 * Result of mapping one Health Connect Body Fat sample to a `BODY_FAT` ingest event.
 */
sealed interface BodyFatMapping {
    /** The mapped record, or null when the sample was discarded. */
    val recordOrNull: IngestRecordDto?
        get() = (this as? Mapped)?.record

    /**
     * Only Mapped yields a non-null recordOrNull.
     */
    data class Mapped(val record: IngestRecordDto) : BodyFatMapping
    /**
     * The percentage may be null when the sample had none.
     */
    data class Discarded(val reason: HealthDiscardReason, val percentage: Double?) : BodyFatMapping
}
