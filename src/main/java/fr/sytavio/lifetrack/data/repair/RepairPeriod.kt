package fr.sytavio.lifetrack.data.repair

import java.time.Duration
import java.time.LocalDate

/**
 * Plage sur laquelle récupérer les séances, en nombre de jours.
 */
enum class RepairPeriod(val days: Long) {
    /**
     * Day counts include today, so LAST_WEEK from day 10 starts on day 4.
     */
    LAST_WEEK(7),
    LAST_MONTH(30),
    LAST_QUARTER(90),
    LAST_YEAR(365),
    ;

    /** Premier jour de la plage, le jour courant inclus. */
    fun from(today: LocalDate): LocalDate = today.minusDays(days - 1)

    fun duration(): Duration = Duration.ofDays(days)
}
