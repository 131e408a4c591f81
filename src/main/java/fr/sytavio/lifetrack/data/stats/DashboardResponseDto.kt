package fr.sytavio.lifetrack.data.stats

import fr.sytavio.lifetrack.data.journal.GoalDto
import fr.sytavio.lifetrack.data.journal.ProjectionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Dashboard payload returned by the server.
 *
 * Decoding notes:
 *  - `weight_series` is decoded as a list of raw JSON arrays, each entry kept
 *    as loose [JsonElement] values.
 *  - Every field has a default and most numeric fields are nullable
 *    (`@SerialName`-mapped where the wire key differs from the Kotlin name), so
 *    a partially-populated dashboard still decodes.
 */
@Serializable
data class DashboardResponseDto(
    val date: String = "",
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("weight_measured_at") val weightMeasuredAt: String? = null,
    @SerialName("trend_weight_kg") val trendWeightKg: Double? = null,
    @SerialName("trend_delta_7d_kg") val trendDelta7dKg: Double? = null,
    val bmi: Double? = null,
    @SerialName("intake_kcal") val intakeKcal: Double? = null,
    @SerialName("budget_kcal") val budgetKcal: Double? = null,
    @SerialName("remaining_kcal") val remainingKcal: Double? = null,
    @SerialName("tdee_kcal") val tdeeKcal: Double? = null,
    @SerialName("tdee_method") val tdeeMethod: String? = null,
    @SerialName("balance_kcal") val balanceKcal: Double? = null,
    @SerialName("cumulative_balance_30d_kcal") val cumulativeBalance30dKcal: Double? = null,
    val steps: Int? = null,
    @SerialName("active_kcal") val activeKcal: Double? = null,
    @SerialName("distance_m") val distanceM: Int? = null,
    @SerialName("water_ml") val waterMl: Int = 0,
    @SerialName("water_goal_ml") val waterGoalMl: Int? = null,
    @SerialName("workouts_this_week") val workoutsThisWeek: Int = 0,
    val goal: GoalDto? = null,
    val projection: ProjectionDto? = null,
    @SerialName("weight_series") val weightSeries: List<List<JsonElement>> = emptyList(),
)
