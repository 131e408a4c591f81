/*
 * Turns the decoded JSON calorie range settings into the domain CalorieRangeSettings. Every field
 * has a default, so a payload that lacks keys still decodes, and toSettings is the only step
 * between the wire form and the domain form.
 */
package fr.sytavio.lifetrack.data.calorierange

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case wire keys are bound through SerialName. A payload without precision keys yields
 * precision 5.0, bounds 1.0 to 15.0 and step 0.5.
 */
@Serializable
data class CalorieRangeSettingsDto(
    @SerialName("precision_pct") val precisionPct: Double = 5.0,
    @SerialName("follows_activity") val followsActivity: Boolean = true,
    /** Valeur inconnue ⇒ [CheatDayMode.DEFAULT] (cf. [toSettings]). */
    @SerialName("cheat_day_mode") val cheatDayMode: String = "maintenance",
    @SerialName("cheat_day_kcal") val cheatDayKcal: Int? = null,
    @SerialName("min_precision_pct") val minPrecisionPct: Double = 1.0,
    @SerialName("max_precision_pct") val maxPrecisionPct: Double = 15.0,
    @SerialName("precision_step_pct") val precisionStepPct: Double = 0.5,
    @SerialName("preview_target_kcal") val previewTargetKcal: Double? = null,
    @SerialName("preview") val preview: List<CalorieZonePreviewDto> = emptyList(),
) {
    /**
     * Precision bounds and step are renamed to minPct, maxPct and stepPct. Preview entries are
     * converted one by one through toPreview, keeping their order.
     */
    fun toSettings() = CalorieRangeSettings(
        precisionPct = precisionPct,
        followsActivity = followsActivity,
        cheatDayMode = CheatDayMode.fromWire(cheatDayMode) ?: CheatDayMode.DEFAULT,
        cheatDayKcal = cheatDayKcal,
        minPct = minPrecisionPct,
        maxPct = maxPrecisionPct,
        stepPct = precisionStepPct,
        previewTargetKcal = previewTargetKcal,
        preview = preview.map { it.toPreview() },
    )
}
