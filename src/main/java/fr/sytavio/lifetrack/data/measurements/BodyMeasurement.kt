package fr.sytavio.lifetrack.data.measurements

import java.time.Instant

/**
 * Une séance de mesures. Seules les zones mesurées apparaissent dans les valeurs.
 */
data class BodyMeasurement(
    val id: Long,
    /** Instant de la mesure. */
    val measuredAt: Instant,
    /** Valeurs mesurées, par zone. */
    val values: Map<MeasurementSite, Double> = emptyMap(),
    val note: String? = null,
    /** Identifiant de la source, chaîne vide par défaut. */
    val source: String = "",
) {
    /**
     * Returns null for a site that was not measured, since only measured sites are keys.
     */
    operator fun get(site: MeasurementSite): Double? = values[site]

    /** Zones mesurées, dans l'ordre de déclaration de [MeasurementSite]. */
    val sites: List<MeasurementSite> get() = MeasurementSite.entries.filter { it in values }

    /**
     * True when no site was measured, even if a note or source is set.
     */
    val isEmpty get() = values.isEmpty()
}
