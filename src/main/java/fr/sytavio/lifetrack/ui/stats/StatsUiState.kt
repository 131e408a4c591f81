package fr.sytavio.lifetrack.ui.stats

import fr.sytavio.lifetrack.data.stats.ActivityStats
import fr.sytavio.lifetrack.data.stats.DashboardKpis
import fr.sytavio.lifetrack.data.stats.NutritionStats
import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.TimeSeries
import fr.sytavio.lifetrack.data.stats.WeightStats
import fr.sytavio.lifetrack.sync.health.DailyHealthSummary
import fr.sytavio.lifetrack.ui.health.HealthPanelUi
import fr.sytavio.lifetrack.ui.theme.Macro

import kotlin.math.roundToInt

/** Variation de poids (kg) en dessous de laquelle on parle de stabilité. */
private const val MEANINGFUL_KG = 0.3

/**
 * État de l'écran Statistiques. Limité à la **fenêtre de la période
 * sélectionnée** ([range]).
 */
data class StatsUiState(
    val period: StatsPeriod = StatsPeriod.MONTH,
    val range: StatsRange = StatsPeriod.MONTH.range(),

    val loading: Boolean = true,
    val weight: WeightStats? = null,
    val nutrition: NutritionStats? = null,
    val activity: ActivityStats? = null,
    val dashboard: DashboardKpis? = null,
    /** Nb. séances d'entraînement. */
    val sessions: Int? = null,

    val error: String? = null,
    val authRequired: Boolean = false,

    /** Libellé « mis à jour il y a… » ; null si frais. */
    val staleLabel: String? = null,

    /** On n'affiche **jamais** de 0 trompeur : écran skeleton tant que faux. */
    val showData: Boolean = false,

    val health: HealthPanelUi = HealthPanelUi(),
) {
    /**
     * Only days inside the selected window count, even when health holds more.
     */
    val sleepDays: List<DailyHealthSummary>
        get() = health.between(range.from, range.to).filter { it.hasSleep }

    val restingHeartRateDays: List<DailyHealthSummary>
        get() = health.between(range.from, range.to).filter { it.heartRateResting != null }

    /**
     * These guards hide the sleep and heart-rate sections when the window has no matching day.
     */
    val hasSleep: Boolean get() = sleepDays.isNotEmpty()
    val hasRestingHeartRate: Boolean get() = restingHeartRateDays.isNotEmpty()

    /**
     * Averages only days that carry a value and gives null rather than 0 when none do; 420 and 451
     * minutes give 435.5, rounded to 436.
     */
    val averageSleepMinutes: Int?
        get() = sleepDays.mapNotNull { it.sleepMinutes }.takeIf { it.isNotEmpty() }
            ?.average()?.roundToInt()

    /**
     * Same rule as sleep: null when no day in the window has a resting rate.
     */
    val averageRestingHeartRate: Int?
        get() = restingHeartRateDays.mapNotNull { it.heartRateResting }.takeIf { it.isNotEmpty() }
            ?.average()?.roundToInt()

    // ---- Gardes de section (ne s'affiche que ce qui a de la donnée) ----
    val hasWeight: Boolean get() = weight != null && (!weight.trend.isEmpty || !weight.raw.isEmpty)
    /**
     * Comparing to false treats a null nutrition or kcal series as having no data.
     */
    val hasKcal: Boolean get() = nutrition?.kcal?.isEmpty == false
    /**
     * True only when the summed macro kcal is positive, so all-zero days hide the section.
     */
    val hasMacros: Boolean get() = macroShares.isNotEmpty()
    val hasActivity: Boolean get() = activity?.steps?.isEmpty == false
    /** Aucune section avec de la donnée : écran vide. */
    val isEmpty: Boolean get() = !hasWeight && !hasKcal && !hasMacros && !hasActivity &&
        !hasSleep && !hasRestingHeartRate

    // ---- KPIs, avec repli sur les séries brutes ou le tableau de bord ----
    /** Série à tracer/axer : tendance si dispo, sinon **raw**. */
    val weightLine: TimeSeries
        get() = weight?.let { w -> w.trend.takeIf { !it.isEmpty } ?: w.raw } ?: TimeSeries.EMPTY

    /** Variation totale (kg). kpi normalisé, sinon first→last du raw. */
    val weightChangeKg: Double?
        get() = weight?.kpis?.totalChangeKg
            ?: weight?.raw?.values?.takeIf { it.size >= 2 }?.let { it.last() - it.first() }

    /** Libellé de la variation totale. */
    val weightChangeLabel: String? get() = weight?.kpis?.totalChangeLabel

    /** Libellé de la variation de tendance. */
    val trendChangeLabel: String? get() = weight?.kpis?.trendChangeLabel

    /** Vrai si la variation atteint au moins [MEANINGFUL_KG] (sinon montrer « stable »). */
    val weightChangeIsMeaningful: Boolean
        get() = weightChangeKg?.let { kotlin.math.abs(it) >= MEANINGFUL_KG } == true

    /** Libellé du nombre de pesées. */
    val weighInCountLabel: String? get() = weight?.kpis?.weighInCountLabel

    /** Nombre de pesées. */
    val weighInCount: Int get() = weight?.kpis?.weighInCount ?: 0

    /** Jours pesés : KPI s'il est positif, sinon nombre de points bruts avec valeur. */
    val weighedDayCount: Int
        get() = weight?.kpis?.weighedDayCount?.takeIf { it > 0 }
            ?: weight?.raw?.points?.count { it.value != null }
            ?: 0

    /** Poids actuel = dernière pesée, sinon tendance actuelle, sinon KPI du tableau de bord. */
    val currentWeightKg: Double?
        get() = weight?.kpis?.lastWeightKg
            ?: weight?.kpis?.trendNowKg
            ?: dashboard?.weightKg
            ?: dashboard?.trendWeightKg

    /** Poids objectif. */
    val targetWeightKg: Double? get() = weight?.kpis?.targetWeightKg

    /** kcal moyen sur jours suivis. */
    val avgKcal: Double? get() = nutrition?.kpis?.avgKcal?.takeIf { it > 0 }

    /** Pas moyens (jours avec pas). */
    val avgSteps: Double? get() = activity?.kpis?.avgSteps?.takeIf { it > 0 }

    /** Parts macro calculées depuis `fatKcal+proteinKcal+carbsKcal`. */
    val macroShares: List<MacroShare>
        get() {
            val n = nutrition ?: return emptyList()
            // Totals are summed over the whole window, so days with more kcal weigh more in each
            // share.
            val f = n.fatKcal.values.sum()
            val p = n.proteinKcal.values.sum()
            val c = n.carbsKcal.values.sum()
            val total = f + p + c
            // Guards the division below; a zero total would yield NaN shares.
            if (total <= 0.0) return emptyList()
            // Shares add up to 1; 600 fat, 400 protein and 1000 carbs kcal give 0.3, 0.2 and 0.5.
            return listOf(
                MacroShare(Macro.FAT, f, (f / total).toFloat(), n.kpis.avgFatG),
                MacroShare(Macro.PROTEIN, p, (p / total).toFloat(), n.kpis.avgProteinG),
                MacroShare(Macro.CARBS, c, (c / total).toFloat(), n.kpis.avgCarbsG),
            )
        }

    /** Nb. jours suivis (nutrition). */
    val trackedDays: Int get() = nutrition?.kpis?.trackedDays ?: 0

    /** Nb. de jours de la période. */
    val daysInWindow: Int get() = period.days.toInt()
}
