package fr.sytavio.lifetrack.sync.net

import java.time.LocalDate
import java.time.format.DateTimeParseException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Plan d'activité : taille de la fenêtre en jours et jours désignés. */
@Serializable
public data class StaleActivityPlanDto(
    @SerialName("window_days") val windowDays: Int = 0,
    val days: List<StaleDayDto> = emptyList(),
) {
    /** Dates désignées, déjà parsées — une date absente ou invalide est ignorée. */
    public fun localDays(): List<LocalDate> =
        days.mapNotNull { dto ->
            try { dto.day?.let { LocalDate.parse(it) } } catch (_: DateTimeParseException) { null }
        }
}
