package fr.sytavio.lifetrack.data.physiological

import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * PUT/POST body for a physiological state. Fields that don't belong to
 * `state` are sent as null, and null fields are left out of the encoded body.
 */
@Serializable
data class PhysiologicalUpsertDto(
    val state: String,
    @SerialName("started_on") val startedOn: String? = null,
    @SerialName("last_period_on") val lastPeriodOn: String? = null,
    @SerialName("due_date") val dueDate: String? = null,
    @SerialName("pre_pregnancy_weight_kg") val prePregnancyWeightKg: Double? = null,
    @SerialName("child_birthdate") val childBirthdate: String? = null,
    @SerialName("feeding_mode") val feedingMode: String? = null,
    @SerialName("expressed_milk_ml_per_day") val expressedMilkMlPerDay: Int? = null,
    val note: String? = null,
) {
    companion object {
        /**
         * Builds the wire body from a form [draft], blanking every field that
         * doesn't belong to the drafted state.
         */
        fun of(draft: PhysiologicalDraft) = with(draft) {
            // Only PREGNANCY keeps the pregnancy fields. Every other kind keeps the child and
            // feeding fields instead, so a new kind is treated like a postpartum one.
            val isPregnancy = kind == PhysiologicalStateKind.PREGNANCY
            // startedOn is sent for every kind. Dates go out in LocalDate's ISO yyyy-MM-dd form. A
            // note that is blank after trimming becomes null, so it is dropped rather than sent
            // empty.
            PhysiologicalUpsertDto(
                state = kind.wire,
                startedOn = startedOn?.toString(),
                lastPeriodOn = if (isPregnancy) lastPeriodOn?.toString() else null,
                dueDate = if (isPregnancy) dueDate?.toString() else null,
                prePregnancyWeightKg = if (isPregnancy) prePregnancyWeightKg else null,
                childBirthdate = if (isPregnancy) null else childBirthdate?.toString(),
                feedingMode = if (isPregnancy) null else feedingMode?.wire,
                expressedMilkMlPerDay = if (isPregnancy) null else expressedMilkMlPerDay,
                note = note?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
    }
}
