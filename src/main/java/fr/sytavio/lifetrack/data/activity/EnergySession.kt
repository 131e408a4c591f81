package fr.sytavio.lifetrack.data.activity

import java.time.Instant

/**
 * Séance et sa contribution énergétique, telles que fournies par le serveur.
 */
data class EnergySession(
    val workoutId: Long,
    val startedAt: Instant?,
    val endedAt: Instant?,
    val sportType: String,
    val sportLabel: String?,
    /** Dépense de la séance, nullable. */
    val kcal: Double?,
    val windowActiveKcal: Double?,
    val contributionKcal: Double?,
    /** [BASIS_BOUND] | [BASIS_WINDOW] | null. */
    val basis: String?,
    /** `manual` = saisie manuelle. */
    val source: String?,
    /** Valeur ajoutée au cumul pour cette séance, 0 par défaut. */
    val countedKcal: Double = 0.0,
) {
    /**
     * A null source gives false, and case is ignored, so "Manual" also counts as manual.
     */
    val isManual: Boolean get() = source.equals("manual", ignoreCase = true)
    /**
     * Exact, case-sensitive match; a null basis or BASIS_WINDOW gives false.
     */
    val isBound: Boolean get() = basis == BASIS_BOUND

    companion object {
        const val BASIS_BOUND = "bound"
        const val BASIS_WINDOW = "window"
    }
}
