/*
 * Carries a partial update of calorie-range settings under snake_case serialized names; every
 * field is nullable and defaults to null, so it can be built with any subset of fields.
 */
package fr.sytavio.lifetrack.data.calorierange

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CalorieRangeSettingsUpdateDto(
    @SerialName("precision_pct") val precisionPct: Double? = null,
    @SerialName("follows_activity") val followsActivity: Boolean? = null,
    @SerialName("cheat_day_mode") val cheatDayMode: String? = null,
    @SerialName("cheat_day_kcal") val cheatDayKcal: Int? = null,
)
