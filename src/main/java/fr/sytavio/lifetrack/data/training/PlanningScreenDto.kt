/*
 * Decodes the planning screen payload with kotlinx.serialization and maps it to the domain
 * PlanningScreen. Every field has a default, so keys missing from the payload still decode. Nested
 * DTOs convert themselves through their own mappers.
 */
package fr.sytavio.lifetrack.data.training

import fr.sytavio.lifetrack.data.journal.parseDateOrNull
import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import java.time.Instant
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO de l'écran de planification. [toScreen] convertit en [PlanningScreen] de domaine.
 */
@Serializable
data class PlanningScreenDto(
    val tz: String = "",
    val now: String? = null,
    val today: String? = null,
    val availability: AvailabilityDto = AvailabilityDto(),
    val program: PlanningProgramDto? = null,
    val next: NextSessionDto? = null,
    val upcoming: List<OccasionDto> = emptyList(),
    @SerialName("last_session") val lastSession: LastSessionDto? = null,
    val minimal: MinimalSessionDto? = null,
    val reminders: ReminderSettingsDto = ReminderSettingsDto(),
) {
    /**
     * Never fails on bad time values. When parsing now or today yields null, it uses Instant.EPOCH
     * or EPOCH_DAY instead. Optional sections stay null when absent, and upcoming drops every
     * occasion whose toOccasion returns null, so it can be shorter than the payload list.
     */
    fun toScreen(): PlanningScreen = PlanningScreen(
        tz = tz.trim(),
        now = parseInstantLenient(now) ?: Instant.EPOCH,
        today = parseDateOrNull(today) ?: EPOCH_DAY,
        availability = availability.toAvailability(),
        program = program?.toProgram(),
        next = next?.toNext(),
        upcoming = upcoming.mapNotNull { it.toOccasion() },
        lastSession = lastSession?.toLastSession(),
        minimal = minimal?.toMinimal(),
        reminders = reminders.toSettings(),
    )
}
