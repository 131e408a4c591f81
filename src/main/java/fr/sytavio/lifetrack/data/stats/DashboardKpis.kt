package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.data.journal.GoalSummary
import java.time.LocalDate

/**
 * Snapshot des KPI du tableau de bord pour une date.
 *
 * Les champs nullable restent à null quand la donnée manque, pour que l'UI puisse
 * afficher "—" au lieu d'inventer une valeur.
 */
data class DashboardKpis(
    val date: LocalDate,
    val weightKg: Double?,
    val trendWeightKg: Double?,
    val trendDelta7dKg: Double?,
    val bmi: Double?,
    val intakeKcal: Double?,
    val budgetKcal: Double?,
    val remainingKcal: Double?,
    val tdeeKcal: Double?,
    val tdeeMethod: String?,
    val balanceKcal: Double?,
    val cumulativeBalance30dKcal: Double?,
    val steps: Int?,
    val activeKcal: Double?,
    val distanceM: Int?,
    val waterMl: Int,
    val waterGoalMl: Int?,
    val workoutsThisWeek: Int,
    val goal: GoalSummary?,
    /** Série du poids, pour le mini-chart du KPI poids. */
    val weightSeries: TimeSeries,
)
