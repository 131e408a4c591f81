package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Plage calorique attendue et zone (vert / orange / rouge).
 *
 * Les champs explicatifs (`shift_*`, `activity_*`, `intake_kcal`) décrivent la
 * part algorithmique de la plage. Tous les champs sont optionnels (valeurs par
 * défaut si absents).
 */
@Serializable
data class CalorieRangeDto(
    @SerialName("target_kcal") val targetKcal: Double? = null,
    @SerialName("green_low_kcal") val greenLowKcal: Double? = null,
    @SerialName("green_high_kcal") val greenHighKcal: Double? = null,
    @SerialName("orange_low_kcal") val orangeLowKcal: Double? = null,
    @SerialName("orange_high_kcal") val orangeHighKcal: Double? = null,
    @SerialName("red_low_kcal") val redLowKcal: Double? = null,
    @SerialName("red_high_kcal") val redHighKcal: Double? = null,
    val markers: CalorieMarkersDto = CalorieMarkersDto(),
    @SerialName("shift_kcal") val shiftKcal: Double = 0.0,
    @SerialName("shift_reasons") val shiftReasons: List<ShiftReasonDto> = emptyList(),
    @SerialName("cheat_day") val cheatDay: Boolean = false,
    @SerialName("cheat_day_mode") val cheatDayMode: String? = null,
    @SerialName("cheat_day_source") val cheatDaySource: String? = null,
    @SerialName("precision_pct") val precisionPct: Double = 5.0,
    val zone: String = "unknown",
    @SerialName("zone_label") val zoneLabel: String = "",
    @SerialName("intake_kcal") val intakeKcal: Double? = null,
    @SerialName("activity_measured_kcal") val activityMeasuredKcal: Double? = null,
    @SerialName("activity_reference_kcal") val activityReferenceKcal: Double? = null,
    @SerialName("shift_absent_reason") val shiftAbsentReason: String? = null,
    @SerialName("shift_absent_label") val shiftAbsentLabel: String? = null,
)
