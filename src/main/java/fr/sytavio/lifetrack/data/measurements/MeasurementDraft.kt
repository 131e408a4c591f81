package fr.sytavio.lifetrack.data.measurements

import java.time.Instant

/**
 * The editable local form of a measurement entry.
 *
 * [values] holds the inputs keyed by [MeasurementSite];
 * `null` means the user left the site blank.
 */
data class MeasurementDraft(
    val measuredAt: Instant? = null,
    val values: Map<MeasurementSite, Double?> = emptyMap(),
    val note: String? = null,
) {
    /**
     * True once a time is set and at least one site carries a value.
     */
    val isRecordable: Boolean
        get() = measuredAt != null && values.values.any { it != null }
}
