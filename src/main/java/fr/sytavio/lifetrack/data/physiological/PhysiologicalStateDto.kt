package fr.sytavio.lifetrack.data.physiological

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape of the physiological state; all fields are nullable when not relevant to the state.
 */
@Serializable
data class PhysiologicalStateDto(
    val state: String? = null,
    @SerialName("started_on") val startedOn: String? = null,
    @SerialName("last_period_on") val lastPeriodOn: String? = null,
    @SerialName("due_date") val dueDate: String? = null,
    @SerialName("pre_pregnancy_weight_kg") val prePregnancyWeightKg: Double? = null,
    @SerialName("child_birthdate") val childBirthdate: String? = null,
    @SerialName("feeding_mode") val feedingMode: String? = null,
    @SerialName("expressed_milk_ml_per_day") val expressedMilkMlPerDay: Int? = null,
    val note: String? = null,
    @SerialName("gestational_weeks") val gestationalWeeks: Int? = null,
    @SerialName("child_age_months") val childAgeMonths: Int? = null,
    val supplement: PhysiologicalSupplementDto = PhysiologicalSupplementDto(),
    val corridor: GainCorridorDto? = null,
    @SerialName("deficit_suppressed") val deficitSuppressed: Boolean = false,
) {
    /** Converts the wire snapshot to the domain model; a blank note becomes null. */
    fun toState(): PhysiologicalState = PhysiologicalState(
        kind = PhysiologicalStateKind.fromWire(state),
        startedOn = parseDate(startedOn),
        lastPeriodOn = parseDate(lastPeriodOn),
        dueDate = parseDate(dueDate),
        prePregnancyWeightKg = prePregnancyWeightKg,
        childBirthdate = parseDate(childBirthdate),
        feedingMode = FeedingMode.fromWire(feedingMode),
        expressedMilkMlPerDay = expressedMilkMlPerDay,
        note = note?.trim()?.ifEmpty { null },
        gestationalWeeks = gestationalWeeks,
        childAgeMonths = childAgeMonths,
        supplement = supplement.toSupplement(),
        corridor = corridor?.toCorridor(),
        deficitSuppressed = deficitSuppressed,
    )
}
