package fr.sytavio.lifetrack.ui.stats

import fr.sytavio.lifetrack.data.stats.ActivityKpis
import fr.sytavio.lifetrack.data.stats.ActivityStats
import fr.sytavio.lifetrack.data.stats.LabelledSeries
import fr.sytavio.lifetrack.data.stats.MacroSplit
import fr.sytavio.lifetrack.data.stats.NutritionKpis
import fr.sytavio.lifetrack.data.stats.NutritionStats
import fr.sytavio.lifetrack.data.stats.SeriesPoint
import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.TimeSeries
import fr.sytavio.lifetrack.data.stats.WeightKpis
import fr.sytavio.lifetrack.data.stats.WeightStats
import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.health.DailyHealthSummary
import fr.sytavio.lifetrack.ui.health.HealthPanelUi
import fr.sytavio.lifetrack.ui.health.HealthTypeStatus
import java.time.LocalDate
import kotlin.math.sin

/**
 * Données **en dur** pour la preview hors-ligne. On reconstruit tout le
 * [StatsUiState] (pas seulement la partie poids).
 */
internal object StatsPreviewData {

    /**
     * "Aujourd'hui" fixé pour que la preview reste stable.
     * 16 août 2026, un dimanche.
     */
    val TODAY: LocalDate = LocalDate.of(2026, 8, 16)

    // --- États déclinés -----------------------------------------------------

    /** Données chargées sur la période demandée (par défaut le mois). */
    fun loaded(period: StatsPeriod = StatsPeriod.MONTH): StatsUiState {
        // The range is computed from the fixed TODAY rather than the clock, so every render shows
        // the same dates.
        val range = period.range(TODAY)
        return StatsUiState(
            period = period,
            range = range,
            loading = false,
            weight = weight(range),
            nutrition = nutrition(range),
            activity = activity(range),
            // Sommeil/FC réutilisent la période chargée ; quelques jours restent
            // SANS données pour exercer le rendu trou-de-courbe.
            health = health(range),
        )
    }

    /**
     * Onglet Santé : données de sommeil/FC dérivées de la période chargée,
     * avec des trous DÉTERMINISTES (jours absents) pour démontrer la
     * robustesse du rendu. Pur et déterministe → preview stable.
     */
    fun health(range: StatsRange): HealthPanelUi {
        // Indices with i % 4 == 3 (3, 7, 11…) are dropped rather than given null values. A 30-day
        // range therefore yields 23 summaries, not 30.
        val days = (0 until dayCount(range)).mapNotNull { i ->
            // Trou déterministe : un jour sur quatre sans aucune donnée.
            if (i % 4 == 3) return@mapNotNull null
            val date = range.from.plusDays(i.toLong())
            // Every fifth day (i = 0, 5, 10…) has no watch data, and the tenth argument is one
            // lower on those days.
            val hasWatchData = i % 5 != 0
            // The values are small modular offsets around fixed bases, so they vary without
            // randomness. For example, the second argument is 402 at i = 0 and 402 + 11 − 17 = 396
            // at i = 1.
            DailyHealthSummary(
                date.toString(),
                402 + i % 7 * 11 - i % 3 * 17,
                381 + i % 7 * 9 - i % 3 * 15,
                78 + i % 5 * 4,
                228 + i % 4 * 6,
                62 + i % 6 * 3,
                18 + i % 3 * 4,
                69 + i % 5,
                47 + i % 3,
                152 + i % 9,
                51 + i % 4 - (if (hasWatchData) 0 else 1),
                hasWatchData,
            )
        }
        return HealthPanelUi(
            days = days,
            sleep = HealthTypeStatus.ready(HealthDataType.SLEEP),
            heartRate = HealthTypeStatus.ready(HealthDataType.HEART_RATE),
        )
    }

    /** Aucune donnée sur la période (état vide). */
    fun empty(period: StatsPeriod = StatsPeriod.MONTH): StatsUiState {
        val range = period.range(TODAY)
        return StatsUiState(period = period, range = range, loading = false)
    }

    /** Session expirée : connexion requise. */
    fun loginRequired(): StatsUiState = empty().copy(
        error = "Session expirée. Reconnecte-toi.",
        authRequired = true,
    )

    /** Erreur réseau générique. */
    fun failed(): StatsUiState = empty().copy(
        error = "Serveur injoignable. Vérifie ta connexion.",
    )

    /**
     * Le `WeightStats` entièrement dérivé de la période : séries, KPI et
     * résumé.
     */
    fun weight(range: StatsRange): WeightStats {
        val days = dayCount(range)

        // This is a straight line losing 0.055 kg per day from 84.6. Day 10 gives 84.6 − 0.55 =
        // 84.05.
        val trend = series("weight_trend", range) { 84.6 - 0.055 * it }
        // Only even indices carry a value, offset from the trend by at most ±0.35 kg, so the raw
        // points sit around the trend line.
        val raw = series("weight_raw", range) { i ->
            // Une pesée sur deux : trous visibles autour de la tendance.
            if (i % 2 == 0) 84.6 - 0.055 * i + sin(i.toDouble()) * 0.35 else null
        }
        // The plan has only two points, at the first and last day of the range, so it draws as a
        // single straight segment.
        val plan = TimeSeries(
            name = "plan_line",
            points = listOf(
                SeriesPoint(range.from, value = 84.6),
                SeriesPoint(range.to, value = 82.0),
            ),
        )

        // This is integer division: 31 days gives totalPoints = 15 and windowPoints = 18.
        val totalPoints = days / 2
        val windowPoints = totalPoints + 3

        // trendNowKg equals the last trend value (index days − 1). The change labels are fixed and
        // do not follow the range.
        return WeightStats(
            range = range,
            raw = raw,
            trend = trend,
            plan = plan,
            projection = null,
            kpis = WeightKpis(
                trendNowKg = 84.6 - 0.055 * (days - 1),
                lastWeightKg = 82.9,
                slope14dKgPerWeek = -0.38,
                slope30dKgPerWeek = -0.35,
                totalChangeKg = -0.062 * (days - 1),
                totalChangeLabel = "−1,8\u00a0kg\u00a0: de 84,7\u00a0kg le 02/08/2026 à 82,9\u00a0kg le 31/08/2026",
                trendChangeKg = -0.055 * (days - 1),
                trendChangeLabel = "−1,6 kg sur la courbe de tendance lissée",
                bmi = 24.1,
                targetWeightKg = 78.0,
                planEndDate = range.to.plusDays(60),
                projectionStatus = "ok",
                projectionDate = range.to.plusDays(75),
                weighInCount = windowPoints,
                weighedDayCount = totalPoints,
                windowDayCount = days,
                weighInCountLabel = "$windowPoints pesées sur $totalPoints jours, dans une fenêtre de $days jours",
            ),
        )
    }

    /**
     * Nutrition dérivée de la période : calories, budget, macros (en grammes
     * et en kcal) et KPI.
     */
    fun nutrition(range: StatsRange): NutritionStats {
        // Un jour sur sept sans saisie.
        val kcal = series("kcal", range) { i -> if (i % 7 == 5) null else sin(i * 0.7) * 260.0 + 1980.0 }
        // The budget is constant, so the intake curve stays within 1720–2240 kcal around a flat
        // line.
        val budget = series("budget_kcal", range) { 2050.0 }
        val protein = series("protein_g", range) { sin(it * 0.5) * 12.0 + 118.0 }
        val carbs = series("carbs_g", range) { sin(it * 0.9) * 30.0 + 190.0 }
        val fat = series("fat_g", range) { sin(it * 0.3) * 8.0 + 72.0 }
        // The kcal macro series come from the gram series using 4, 4 and 9 kcal per gram. For
        // example, 118 g of protein gives 472 kcal. Missing values stay null through scaled.
        return NutritionStats(
            range,
            kcal,
            budget,
            protein,
            carbs,
            fat,
            protein.scaled(4.0),
            carbs.scaled(4.0),
            fat.scaled(9.0),
            Meal.entries.associateWith { TimeSeries.EMPTY },
            LabelledSeries("top_foods_kcal"),
            NutritionKpis(
                dayCount(range) - 4,
                dayCount(range),
                1996.0,
                118.0,
                190.0,
                72.0,
                MacroSplit(24.0, 38.0, 32.0),
                19,
                dayCount(range),
                -54.0,
            ),
        )
    }

    /** Activité dérivée de la période : pas, calories actives, distance et KPI. */
    fun activity(range: StatsRange): ActivityStats {
        // The steps series is passed twice to ActivityStats, so both slots show identical points.
        val steps = series("steps", range) { sin(it * 0.8) * 2600.0 + 7400.0 }
        // Each KPI total is dayCount multiplied by the matching daily average. For example, 30
        // days × 7480 steps = 224 400.
        return ActivityStats(
            range,
            steps,
            steps,
            series("active_kcal", range) { sin(it * 0.6) * 120.0 + 420.0 },
            TimeSeries.EMPTY,
            TimeSeries.EMPTY,
            TimeSeries.EMPTY,
            series("distance_m", range) { sin(it * 0.8) * 1800.0 + 5400.0 },
            TimeSeries.EMPTY,
            ActivityKpis(
                dayCount(range),
                dayCount(range),
                7480.0,
                dayCount(range) * 7480.0,
                430.0,
                dayCount(range) * 430.0,
                5500.0,
                dayCount(range) * 5500.0,
            ),
        )
    }

    /** Série quotidienne sur la période ; `value` renvoie null pour un jour sans donnée. */
    private fun series(id: String, range: StatsRange, value: (Int) -> Double?): TimeSeries =
        TimeSeries(
            id,
            (0 until dayCount(range)).map { SeriesPoint(range.from.plusDays(it.toLong()), value(it)) },
        )

    /** Même série, chaque valeur présente multipliée par [factor]. */
    private fun TimeSeries.scaled(factor: Double): TimeSeries =
        copy(points = points.map { point -> point.copy(value = point.value?.let { it * factor }) })
}
