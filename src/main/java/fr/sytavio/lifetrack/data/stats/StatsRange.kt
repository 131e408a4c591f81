/*
 * Builds date ranges that end on a given day, which defaults to the system date.
 */
package fr.sytavio.lifetrack.data.stats

import java.time.LocalDate

data class StatsRange(val from: LocalDate, val to: LocalDate) {
    companion object {
        /**
         * Subtracting days - 1 counts both ends, so lastDays(7) on the 10th spans the 4th to the
         * 10th.
         */
        fun lastDays(days: Long, today: LocalDate = LocalDate.now()): StatsRange =
            StatsRange(from = today.minusDays(days - 1), to = today)

        fun week(today: LocalDate = LocalDate.now()): StatsRange = lastDays(7, today)
        fun month(today: LocalDate = LocalDate.now()): StatsRange = lastDays(30, today)

        fun quarter(today: LocalDate = LocalDate.now()): StatsRange = lastDays(90, today)
    }
}
