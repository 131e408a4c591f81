/*
 * Holds the weight summary figures as one immutable value: values in kilograms, slopes in
 * kilograms per week, BMI, plan and projection dates, and weigh-in counts with optional text
 * labels.
 */
package fr.sytavio.lifetrack.data.stats

import java.time.LocalDate

/**
 * Nullable fields let an absent figure be null rather than zero; weighInCount is the only count
 * without a default, and the other counts default to 0.
 */
data class WeightKpis(
    val trendNowKg: Double?,
    val lastWeightKg: Double?,
    val slope14dKgPerWeek: Double?,
    val slope30dKgPerWeek: Double?,
    val totalChangeKg: Double?,
    val totalChangeBasis: String? = null,
    val totalChangeLabel: String? = null,
    val trendChangeKg: Double? = null,
    val trendChangeLabel: String? = null,
    val bmi: Double?,
    val targetWeightKg: Double?,
    val planEndDate: LocalDate?,
    val projectionStatus: String?,
    val projectionDate: LocalDate?,
    val weighInCount: Int,
    val weighedDayCount: Int = 0,
    val windowDayCount: Int = 0,
    val weighInCountLabel: String? = null
)
