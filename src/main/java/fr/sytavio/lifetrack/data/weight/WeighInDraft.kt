/*
 * Holds a partly filled weigh-in whose fields may all stay null.
 */
package fr.sytavio.lifetrack.data.weight

import java.time.Instant

data class WeighInDraft(
    val measuredAt: Instant? = null,
    val weightKg: Double? = null,
    val bodyFatPct: Double? = null,
    val muscleMassKg: Double? = null,
    val waterPct: Double? = null,
    val note: String? = null,
) {
    /**
     * True only when time and weight are both set.
     */
    val isRecordable: Boolean get() = measuredAt != null && weightKg != null
}
