/*
 * Holds a training plan decoded from snake_case JSON, where every field has a default so absent
 * keys decode without error. toPlan then validates and normalizes it into a TrainingPlan: strings
 * are trimmed, blank ones dropped, counts below one become null, and nested parts go to their own
 * converters.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Plan d'entraînement tel que reçu sur le fil ; converti en [TrainingPlan] par [toPlan]. */
@Serializable
data class PlanDto(
    val id: Long = 0L,
    val name: String = "",
    @SerialName("starts_on") val startsOn: String? = null,
    @SerialName("ends_on") val endsOn: String? = null,
    val notes: String? = null,
    val entries: List<PlanEntryDto> = emptyList(),
    // --- Champs "direction d'entraînement". Tous optionnels
    // → laissés null/vides par défaut.
    val principle: String? = null,
    val cautions: List<String> = emptyList(),
    @SerialName("session_minutes") val sessionMinutes: Int? = null,
    @SerialName("sessions_per_week") val sessionsPerWeek: Int? = null,
    @SerialName("min_gap_hours") val minGapHours: Int? = null,
    @SerialName("required_equipment") val requiredEquipment: List<String> = emptyList(),
    /** JsonObject brut, décodé par [toInitialPhase]. */
    @SerialName("initial_phase") val initialPhase: JsonObject? = null,
    /** JsonObject brut, décodé par [toProgressionRules]. */
    @SerialName("progression_rules") val progressionRules: JsonObject? = null,
) {
    /**
     * Returns null when startsOn does not parse or the trimmed name is empty; since ifEmpty is
     * inline, its return null exits toPlan itself, so a name of "  " rejects the whole plan.
     */
    fun toPlan(): TrainingPlan? {
        // starts_on reste obligatoire ; les autres dates sont tolérantes.
        val start = parseDateOrNull(startsOn) ?: return null
        // A null endsOn does not reject the plan. Examples: notes "  " becomes null,
        // sessionMinutes 0 or -5 becomes null while 45 stays, cautions [" a ", ""] becomes ["a"].
        return TrainingPlan(
            id = id,
            name = name.trim().ifEmpty { return null },
            startsOn = start,
            endsOn = parseDateOrNull(endsOn),
            notes = notes?.trim()?.ifEmpty { null },
            entries = entries.map(PlanEntryDto::toEntry),
            principle = principle?.trim()?.ifEmpty { null },
            cautions = cautions.map { it.trim() }.filter { it.isNotEmpty() },
            sessionMinutes = sessionMinutes?.takeIf { it > 0 },
            sessionsPerWeek = sessionsPerWeek?.takeIf { it > 0 },
            minGapHours = minGapHours?.takeIf { it > 0 },
            requiredEquipment = requiredEquipment.map { it.trim() }.filter { it.isNotEmpty() },
            initialPhase = initialPhase.toInitialPhase(),
            progressionRules = progressionRules.toProgressionRules(),
        )
    }
}
