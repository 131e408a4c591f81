package fr.sytavio.lifetrack.ui.health

import fr.sytavio.lifetrack.data.stats.HeartRateStats
import fr.sytavio.lifetrack.data.stats.SleepStats
import fr.sytavio.lifetrack.data.stats.StatsRange
import java.time.LocalDate

/** État UI de la section période du détail Santé (sommeil + FC sur la même période). */
data class HealthPeriodUiState(
    /** Vrai pendant le chargement de la période sélectionnée. */
    val loading: Boolean = true,
    val period: HealthPeriod = HealthPeriod.MONTH,
    val range: StatsRange = StatsRange.lastDays(30L, LocalDate.of(1970, 1, 1)),
    val sleep: SleepStats? = null,
    val heartRate: HeartRateStats? = null,
    val error: String? = null,
    /** Libellé affiché quand les données montrées sont périmées. */
    val staleLabel: String? = null,
    val showData: Boolean = false,
) {
    /** Chargement sans aucune donnée ni erreur : à afficher comme un chargement (pas comme "aucune donnée"). */
    val showsLoading: Boolean
        get() = loading && sleep == null && heartRate == null && error == null

    /** Erreur sans aucune donnée à afficher. */
    val showsError: Boolean
        get() = error != null && sleep == null && heartRate == null
}
