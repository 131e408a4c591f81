package fr.sytavio.lifetrack.data.goal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Corps de création d'objectif. Construit depuis un [GoalDraft] via [of], qui
 * sérialise le champ `mode` grâce au [GoalMode.wire] (cf. [GoalDraft]). Le rythme
 * hebdomadaire n'est transmis que pour le mode [GoalMode.WEEKLY_RATE].
 */
@Serializable
data class GoalCreateDto(
    val mode: String,
    @SerialName("target_weight_kg") val targetWeightKg: Double,
    @SerialName("start_weight_kg") val startWeightKg: Double? = null,
    @SerialName("target_date") val targetDate: String? = null, // ISO LocalDate (YYYY-MM-DD)
    @SerialName("weekly_rate_kg") val weeklyRateKg: Double? = null,
    val note: String? = null,
) {
    companion object {
        /**
         * Drops a weekly rate set under any other mode instead of sending it. Turns a blank or
         * whitespace-only note into null. Trims a kept note. LocalDate.toString gives the ISO
         * YYYY-MM-DD form.
         */
        fun of(draft: GoalDraft): GoalCreateDto = GoalCreateDto(
            mode = draft.mode.wire,
            targetWeightKg = draft.targetWeightKg,
            startWeightKg = draft.startWeightKg,
            targetDate = draft.targetDate?.toString(),
            weeklyRateKg = draft.weeklyRateKg.takeIf { draft.mode == GoalMode.WEEKLY_RATE },
            note = draft.note?.trim()?.takeIf { it.isNotEmpty() },
        )
    }
}
